/*
 * Uses each item as a drawable resource id and sets it as the background of its grid cell.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import zenvivik.com.cn.superattention2.framework.adapter.CommonAdapter;
import zenvivik.com.cn.superattention2.framework.adapter.ViewHolder;

/**
 * 拼图游戏item
 */
public class JigsawGameAdapter extends CommonAdapter{
    public JigsawGameAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Object o) {
        View view = holder.getConvertView();
        // Each item must be an Integer resource id. Other types throw ClassCastException, and a
        // value that is not a drawable fails at setBackgroundResource.
        view.setBackgroundResource((Integer)o);
    }
}
