/*
 * Data-binding adapters that turn a Boolean layout attribute into a view's visibility.
 */
package zenvivik.com.cn.superattention2.binding;

import android.databinding.BindingAdapter;
import android.view.View;

public class BindingAdapters {
    @BindingAdapter("visibleGone")
    public static void setVisibleOrGone(View view, Boolean value) {
        // A null value leaves visibility unchanged. False gives GONE, so the view also gives up
        // its layout space.
        if (value != null)
            view.setVisibility(value ? View.VISIBLE : View.GONE);
    }
    @BindingAdapter("visibleInvisible")
    public static void setVisibleOrInvisible(View view, Boolean value) {
        // Here false gives INVISIBLE, so the hidden view still keeps its space in the layout.
        if (value != null)
            view.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }
}
