/*
 * Holds the parts of a figure for the catch-flower game. The constructor reads the game width from
 * a dimension resource and the screen height. It then decodes the nine part drawables in a fixed
 * order. init keeps the container view.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * 描述：接花
 */
public class Girl {
    private float containerWidth;
    private int containerHeight;
    private ArrayList<Bitmap> girlParts = new ArrayList<>();
    private Context context;
    /**
     * The part images are kept in this order, and girlParts is filled in the same order, so an
     * index picks one part in both.
     */
    private int[] imgRes = {R.drawable.ponytail, R.drawable.fringe, R.drawable.head,
            R.drawable.clothes, R.drawable.skirt, R.drawable.basket, R.drawable.hand,
            R.drawable.leg1, R.drawable.leg2};
    /**
     * Nine rectangles, one per entry of imgRes.
     */
    private RectF[] parts = {new RectF(), new RectF(), new RectF(), new RectF(),
            new RectF(), new RectF(), new RectF(), new RectF(), new RectF()};
    private View container;

    public Girl(Context context) {
        this.context = context;
        this.context = context;
        containerWidth = context.getResources().getDimension(R.dimen.view_catch_flower_game_width);
        containerHeight = AppUtils.ScreenUtils.getScreenHeight(context);
        // Each image is decoded at construction, before init runs.
        for (int resId : imgRes) {
            girlParts.add(BitmapFactory.decodeResource(context.getResources(),resId));
        }
    }

    public void init(View container) {
        this.container = container;
        float x = containerWidth;
        int y = containerHeight;
    }

    public void stand() {

    }

    public void move() {

    }

    public void processTouchEvent(MotionEvent event) {

    }
}
