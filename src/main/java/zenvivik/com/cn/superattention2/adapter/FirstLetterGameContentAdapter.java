/*
 * Binds each letter string into tv_letter. The adapter also keeps the GridView it was last asked
 * to draw into.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.framework.adapter.CommonAdapter;
import zenvivik.com.cn.superattention2.framework.adapter.ViewHolder;

/**
 * Description: 首字母选择游戏options适配器
 */
public class FirstLetterGameContentAdapter extends CommonAdapter<String> {
    /**
     * Set again on every getView call, so it always holds the most recent parent.
     */
    private GridView parent;
    public FirstLetterGameContentAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the parent to be a GridView; any other parent throws
        // ClassCastException before the row is built.
        this.parent = (GridView) parent;
        return super.getView(position, convertView, parent);
    }

    @Override
    public void convert(ViewHolder holder, String s) {
        holder.setText(R.id.tv_letter, s);
    }
}
