/*
 * Feeds PairCardItem objects to an AdapterView, where each item supplies its own card view instead
 * of one the adapter inflates. setData swaps the list and asks the view to redraw.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import zenvivik.com.cn.superattention2.ui.visual.PairCardItem;

/**
 * Description: 翻牌配对游戏适配器, 每张牌使用自己的view
 */
public class PairCardGameAdapter extends BaseAdapter {
    private List<PairCardItem> cards;

    public void setData(List<PairCardItem> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as before the first setData, counts as empty, so no cards are shown.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public PairCardItem getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the item's getCard result is returned, so no row view is
        // recycled for another position.
        return cards.get(position).getCard();
    }
}
