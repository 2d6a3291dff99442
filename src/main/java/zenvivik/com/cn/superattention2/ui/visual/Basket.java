/*
 * Models the draggable basket at the bottom of a view. init places it from the container's size,
 * drawBasket paints the bitmap into loc, processTouchEvent slides it horizontally within the
 * container, and catchFlower tests a Flower's loc against it. init must run before touch handling,
 * because the drag code reads container.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import zenvivik.com.cn.superattention2.R;

/**
 * 水果篮
 */
public class Basket {

    private Context context;
    private Bitmap basket;

    private final float basketWidth;
    private final float basketHeight;

    private float downX;

    private View container;

    /**
     * Public bounds, read and written directly by other classes.
     */
    public RectF loc = new RectF();

    public Basket(Context context) {

        this.context = context;
        basketWidth = context.getResources().getDimension(R.dimen.view_basket_width);
        basketHeight = context.getResources().getDimension(R.dimen.view_basket_height);
        basket = BitmapFactory.decodeResource(context.getResources() , R.drawable.basket);
    }

    public Bitmap getBasket() {
        return basket;
    }

    public void init(View container){

        this.container = container;

        // Centred in the container's width and flush with its bottom edge, in the container's own
        // coordinates. For a 600-px-wide view and a 200-px basket, left is 200 and right is 400.
        float centerX = (container.getRight() - container.getLeft()) / 2;
        loc.left = centerX - basketWidth / 2;
        loc.right = centerX + basketWidth / 2;
        loc.bottom = container.getHeight();
        loc.top = container.getHeight() - basketHeight;
    }

    public void drawBasket(Canvas canvas){

        canvas.drawBitmap(basket , null , loc ,null);
    }

    public boolean catchFlower(Flower flower) {
        RectF flowerLoc = flower.loc;

        // A catch needs the flower strictly inside the basket's width, with its bottom below the
        // basket top. A flower exactly touching an edge is not caught.
        return loc.left < flowerLoc.left && flowerLoc.right < loc.right && loc.top < flowerLoc.bottom;
    }

    public void processTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float deltaX = moveX - downX;
                // Clamps the drag so the basket never leaves the container. Example: in a 600-px
                // container with left at 10 and a delta of -30, the basket snaps to left 0 instead
                // of -20.
                if (loc.left + deltaX < 0)
                    loc.offsetTo(0 , loc.top);
                else if (loc.right + deltaX > container.getWidth())
                    loc.offsetTo(container.getWidth() - loc.width() , loc.top);
                else
                    loc.offset(deltaX, 0);
                // downX advances every move, so each delta is relative to the previous event, not
                // to the press point.
                downX = event.getX();
                container.invalidate();
                break;
            default:
                break;
        }
    }
}
