/*
 * Prepares shell pieces for a pearl-finding round. The pearl and empty shell frames are decoded
 * once into bitmaps. getData hands the same two bitmap lists to every ShellItem it creates, marks
 * a level-dependent number of them as pearls and shuffles the list.
 */
package zenvivik.com.cn.superattention2.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.ShellItem;

public class PearlShellData {

    /**
     * Four-frame sequences. Both begin with the same closed_shell resource, so a pearl shell and
     * an empty shell share their first frame.
     */
    private int[]                   pearlShellRes;
    private int[]                   emptyShellRes;
    /**
     * Public lists shared by every ShellItem created from this object; they hold the decoded
     * bitmaps in resource order.
     */
    public  ArrayList<Bitmap>       showPearlShellBitmaps;
    public  ArrayList<Bitmap>       showEmptyShellBitmaps;
    private final View container;

    public PearlShellData(View container) {
        // The context comes from the container view, which is also kept so it can be passed to
        // each item.
        Context context = container.getContext();
        this.container = container;
        this.pearlShellRes = new int[]{R.mipmap.closed_shell, R.mipmap.baoshibeike_shuibo_0002,
                R.mipmap.baoshibeike_shuibo_0003, R.mipmap.baoshibeike_shuibo_0004};
        this.emptyShellRes = new int[]{R.mipmap.closed_shell, R.mipmap.kongbeike_shunbo_0002,
                R.mipmap.kongbeike_shunbo_0003, R.mipmap.kongbeike_shunbo_0004};
        showPearlShellBitmaps = new ArrayList<>();
        showEmptyShellBitmaps = new ArrayList<>();
        // Decoding runs on the calling thread during construction, eight decodes in all, so later
        // getData calls reuse these bitmaps instead of decoding again.
        for (int id : pearlShellRes) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            showPearlShellBitmaps.add(bitmap);
        }
        for (int id : emptyShellRes) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            showEmptyShellBitmaps.add(bitmap);
        }
    }

    /**
     * Level 0 gives 3 shells with 1 pearl, level 1 gives 4 with 2, and level 2 gives 5 with 3. Any
     * other level leaves both counts at 0 and returns an empty list.
     */
    public ArrayList<ShellItem> getData(int level) {
        ArrayList<ShellItem> datas = new ArrayList<>();
        int pearlCount = 0;
        int shellCount = 0;
        switch (level) {
            case 0:
                shellCount = 3;
                pearlCount = 1;
                break;
            case 1:
                shellCount = 4;
                pearlCount = 2;
                break;
            case 2:
                shellCount = 5;
                pearlCount = 3;
                break;
        }
        for (int i = 0; i < shellCount; i++) {
            ShellItem item = new ShellItem(showEmptyShellBitmaps, showPearlShellBitmaps, container);
            // The first pearlCount items are marked as pearls, and the shuffle then spreads them at
            // random.
            if (i < pearlCount) {
                item.isPearl = true;
            }
            datas.add(item);
        }
        Collections.shuffle(datas);
        return datas;
    }
}
