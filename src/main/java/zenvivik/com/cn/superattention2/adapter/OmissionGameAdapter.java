/*
 * Binds one string per row into the row layout's tv text view.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.framework.adapter.CommonAdapter;
import zenvivik.com.cn.superattention2.framework.adapter.ViewHolder;

public class OmissionGameAdapter extends CommonAdapter<String> {

    public OmissionGameAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, String s) {
        // Finds the TextView on the convert view itself on every bind, so the row layout must
        // contain R.id.tv.
        TextView tv = (TextView) holder.getConvertView().findViewById(R.id.tv);
        tv.setText(s);
    }
}
