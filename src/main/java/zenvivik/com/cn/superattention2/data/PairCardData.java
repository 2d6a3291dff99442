/*
 * Builds a shuffled list of card pairs for a matching game from a pool of 32 card drawables. Each
 * accepted draw yields two PairCardItem objects with the same drawable, and they are added
 * together.
 */
package zenvivik.com.cn.superattention2.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.PairCardItem;

public class PairCardData {

    /**
     * Pool of 32 drawable ids; each pair's face is chosen by a random index into it.
     */
    private int[]  cards;
    private Random random;
    private Context context;

    public PairCardData(Context context) {
        this.random = new Random();
        this.cards = new int[]{R.drawable.card_001, R.drawable.card_002, R.drawable.card_003, R.drawable.card_004,
                R.drawable.card_005, R.drawable.card_006, R.drawable.card_007, R.drawable.card_008,
                R.drawable.card_009, R.drawable.card_010, R.drawable.card_011, R.drawable.card_012,
                R.drawable.card_013, R.drawable.card_014, R.drawable.card_015, R.drawable.card_016,
                R.drawable.card_017, R.drawable.card_018, R.drawable.card_019, R.drawable.card_020,
                R.drawable.card_021, R.drawable.card_022, R.drawable.card_023, R.drawable.card_024,
                R.drawable.card_025, R.drawable.card_026, R.drawable.card_027, R.drawable.card_028,
                R.drawable.card_029, R.drawable.card_030, R.drawable.card_031, R.drawable.card_032};
        this.context = context;
    }

    public ArrayList<PairCardItem> getDatas(int num) {
        ArrayList<PairCardItem> datas = new ArrayList<>();
        // Maps the pair count to the level given to each item: 8 gives 0, 18 gives 1, and any
        // other count gives 32.
        int level = num == 8 ? 0 : num == 18 ? 1 : 32;
        // Loops until num pairs are in the list, e.g. num 8 stops at 16 items. A draw is skipped
        // when datas already contains an item equal to the new one, as judged by
        // PairCardItem.equals.
        while (datas.size() < num * 2) {
            int i = random.nextInt(cards.length);
            PairCardItem item = new PairCardItem(context, cards[i], level);
            PairCardItem child = new PairCardItem(context, cards[i], level);
            if (!datas.contains(item)) {
                datas.add(item);
                datas.add(child);
            }
        }
        // The shuffle after all pairs are added separates the two items of each pair, which were
        // appended next to each other.
        Collections.shuffle(datas);
        return datas;
    }
}
