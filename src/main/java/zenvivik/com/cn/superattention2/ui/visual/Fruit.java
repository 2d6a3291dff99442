/*
 * A drawable sprite with a square hit box that can grow by a fixed margin on every side and shrink
 * back again. init places the square at a corner point. zoomIn and zoomOut widen or narrow that
 * box, and the isBig flag stops repeated calls from stacking. drawFruit stretches the bitmap into
 * the box, and isTouchIn tests against the same box, so the touch area follows the zoom. Two
 * instances are equal when they share a drawable resource id.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import zenvivik.com.cn.superattention2.R;

public class Fruit {
    public RectF loc = new RectF();
    private final float fruitSize;
    private final View container;
    private final float scaleSize;
    public boolean isAlive = true;
    private boolean isBig;
    private Bitmap fruit;
    private int drawableRes;
    private Context context;

    public Fruit(Context context, int drawableRes, View container) {
        this.drawableRes = drawableRes;
        this.container = container;
        this.context = context;
        // A resource id of 0 decodes nothing, so the bitmap stays null until setFruit supplies
        // one.
        if (drawableRes != 0) {
            fruit = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        }
        // Five times the two_dp dimension is the margin that zoomIn adds to each side.
        scaleSize = context.getResources().getDimension(R.dimen.two_dp) * 5;
        fruitSize = context.getResources().getDimension(R.dimen.view_fruit_size);
    }

    public boolean isTouchIn(float x, float y) {
        return loc.contains(x, y);
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public Bitmap getFruit() {
        return fruit;
    }


    public void setFruit(Bitmap fruit) {
        this.fruit = fruit;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    /**
     * Example: with fruitSize 60, init(100, 200) gives the box (100, 200, 160, 260).
     */
    public void init(float x, float y) {
        loc.left = x;
        loc.top = y;
        loc.right = x + fruitSize;
        loc.bottom = y + fruitSize;
    }

    /**
     * With scaleSize 10, the box (100, 200, 160, 260) becomes (90, 190, 170, 270); a second call
     * returns at once.
     */
    public void zoomIn() {
        if (isBig) {
            return;
        }
        loc.left -= scaleSize;
        loc.right += scaleSize;
        loc.top -= scaleSize;
        loc.bottom += scaleSize;
        isBig = true;
    }

    public void zoomOut() {
        if (!isBig) {
            return;
        }
        loc.left += scaleSize;
        loc.right -= scaleSize;
        loc.top += scaleSize;
        loc.bottom -= scaleSize;
        isBig = false;

    }

    public void drawFruit(Canvas canvas) {
        canvas.drawBitmap(fruit, null, loc, null);
    }

    /**
     * Position, alive state and bitmap are ignored, so two fruits built from the same drawable
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Fruit)) {
            return false;
        }
        Fruit other = (Fruit) obj;
        if(this.drawableRes != other.drawableRes) {
            return false;
        }
        return true;
    }
}
