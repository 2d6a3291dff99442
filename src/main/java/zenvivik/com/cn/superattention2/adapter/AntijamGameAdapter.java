/*
 * Shows answer options as lettered rows: the row position becomes a letter label in
 * tv_option_order, and the option text goes in tv.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.content.Context;

import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.framework.adapter.CommonAdapter;
import zenvivik.com.cn.superattention2.framework.adapter.ViewHolder;

/**
 * 抗干扰游戏选项
 */
public class AntijamGameAdapter extends CommonAdapter<String> {
    public AntijamGameAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, String s) {
        int position = holder.getPosition();
        // 65 is 'A', so position 0 gives "A :" and position 2 gives "C :". Positions past 25 give
        // characters after 'Z'.
        char c = (char) (65+position);
        holder.setText(R.id.tv_option_order, ""+c+" :");
        holder.setText(R.id.tv, s);
    }
}
