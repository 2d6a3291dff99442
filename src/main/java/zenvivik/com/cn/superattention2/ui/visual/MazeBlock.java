/*
 * Holds one maze wall as a rectangle built from its origin and size, and drawn with the caller's
 * paint.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class MazeBlock {
    public RectF loc = new RectF();
    public Bitmap mazeBlock;

    /**
     * right and bottom are derived from the size. For example, x 10 and w 40 give right 50.
     */
    public void init(float x, float y, float w, float h) {
        loc.left = x;
        loc.top = y;
        loc.right = x + w;
        loc.bottom = y + h;
    }

    public void drawBlock(Canvas canvas, Paint paint) {
        canvas.drawRect(loc, paint);
    }
}
