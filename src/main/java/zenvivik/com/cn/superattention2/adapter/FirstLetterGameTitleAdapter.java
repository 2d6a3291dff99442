/*
 * Shows a list of title strings: convert writes each String into the row's tv_title view through
 * ViewHolder.setText.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.content.Context;

import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.framework.adapter.CommonAdapter;
import zenvivik.com.cn.superattention2.framework.adapter.ViewHolder;

/**
 * Description: 首字母选择游戏title适配器
 */
public class FirstLetterGameTitleAdapter extends CommonAdapter<String> {
    public FirstLetterGameTitleAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, String s) {
        // setText finds tv_title once per holder and then reuses it, so the layout must contain a
        // TextView with this id.
        holder.setText(R.id.tv_title, s);
    }
}
