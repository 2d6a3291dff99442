/*
 * Binds one string per grid cell into tv. Each cell can be given a fixed pixel size through
 * setItemSize.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.framework.adapter.CommonAdapter;
import zenvivik.com.cn.superattention2.framework.adapter.ViewHolder;

public class CountGameAdapter extends CommonAdapter<String> {
    /**
     * Both start at 0. While either is still 0, convert leaves the cell at its layout's own size.
     */
    private int width;
    private int height;

    public CountGameAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * This only affects cells bound after the call, so a caller must refresh the list for cells
     * already shown to change size.
     */
    public void setItemSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void convert(ViewHolder holder, String s) {
        if (width != 0 && height != 0) {
            View view = holder.getConvertView();
            // The convert view must already have layout params, since they are changed in place
            // rather than created here.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
        holder.setText(R.id.tv, s);
    }
}
