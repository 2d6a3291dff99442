/*
 * Shows one poem line per row in tv_poetry and keeps the row's index label empty.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.content.Context;

import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.framework.adapter.CommonAdapter;
import zenvivik.com.cn.superattention2.framework.adapter.ViewHolder;

/**
 *  诗词游戏诗句适配器
 */
public class PoetryGameAdapter extends CommonAdapter<String> {
    public PoetryGameAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }
    @Override
    public void convert(ViewHolder holder, String s) {
        // The index label is set to an empty string on every bind, so any text the layout or a
        // reused row held there is cleared.
        holder.setText(R.id.tv_poetry, s)
                .setText(R.id.tv_index, "");
    }
}
