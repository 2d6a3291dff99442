/*
 * Draws a finger bitmap whose top-left corner sits at the centre of its parent Indicator's bounds.
 * The bitmap's drawn size is set once: scale = 160 / dpi, so at 320 dpi a 100-pixel-wide bitmap is
 * drawn 50 pixels wide.
 */
package zenvivik.com.cn.superattention2.ui.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class Finger {

    private Matrix matrix=new Matrix();
    private Bitmap bitmap;
    private Indicator parent;
    public boolean isVisible;
    public int width;
    public int height;
    private RectF bounds=new RectF();
    public Finger(Context context, Indicator parent) {
        bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.finger);
        this.parent=parent;
        double dpi = AppUtils.getDPI(context);
        double scale = 160 / dpi ;
        width= (int) (bitmap.getWidth()*scale);
        height= (int) (bitmap.getHeight()*scale);
    }
    public void followParent(Canvas canvas){
        RectF parentBounds=parent.bounds;
        float parentBounceScale=parent.bounceScale;
        bounds.left= (int) parentBounds.centerX();
        bounds.top= (int) parentBounds.centerY();
        bounds.right=bounds.left+width;
        bounds.bottom=bounds.top+height;

        // Mirrors the parent's bounce around 1 and softens it: a bounce of 1.2 gives 0.8, pulled
        // up to 0.84; a bounce of 0.9 gives 1.1, pulled down to 1.09.
        float scale=2-parentBounceScale;
        if(scale < 1){
            scale = scale + (1-scale)*(1-scale);
        }else if(scale > 1){
            scale = scale - (scale-1)*(scale-1);
        }
        // Pivoting on the top-left corner keeps that corner on the parent's centre while the size
        // changes.
        matrix.setScale(scale,scale, bounds.left,bounds.top);
        matrix.mapRect(bounds);
        draw(canvas);
    }

    private void draw(Canvas canvas) {
        // Bounds are updated on every call, but the bitmap is drawn only when visible.
        if(isVisible){
            canvas.drawBitmap(bitmap,null,bounds,null);
        }
    }
}
