/*
 * Holds one square obstacle: init places a blockSize square at a given top-left corner, and
 * drawBlock scales the bitmap into it. getLoc exposes the live rect for collision tests.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import zenvivik.com.cn.superattention2.R;

public class Block {

    private Context context;
    private Bitmap block;
    private final float blockSize;
    private RectF loc = new RectF();

    private final Paint paint;

    public Block(Context context) {
        this.context = context;
        this.blockSize = context.getResources().getDimension(R.dimen.view_block_size);
        this.block = BitmapFactory.decodeResource(context.getResources() , R.drawable.block);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public RectF getLoc()
    {
        return loc;
    }
    public void drawBlock(Canvas canvas)
    {
        canvas.drawBitmap(block, null, loc, paint);
    }

    /**
     * (x, y) is the top-left corner; the square spans blockSize on both axes.
     */
    public void init(float x , float y){
        loc.left = x;
        loc.top = y;
        loc.right = x + blockSize;
        loc.bottom = y + blockSize;
    }
}
