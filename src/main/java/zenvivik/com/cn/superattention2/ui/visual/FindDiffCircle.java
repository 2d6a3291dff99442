/*
 * Draws the circle drawable as a spinning marker: the constructor decodes the bitmap once and
 * fixes a 36 dp square at the view's origin, and each onDraw turns the canvas a little further,
 * draws the bitmap into that square and asks for the next frame.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

import zenvivik.com.cn.superattention2.R;

public class FindDiffCircle extends View {
    private final RectF rect;
    private Bitmap bitmap;
    private Paint paint = new Paint();
    private int degrees;

    public FindDiffCircle(Context context) {
        this(context, null);
    }

    public FindDiffCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindDiffCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);

        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle);
        float size = SizeUtils.dp2px(36);
        rect = new RectF(0, 0, size, size);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The angle steps by 2 per frame from 0, so it runs 2, 4 up to 360, and the next step to
        // 362 resets it to 0; rotating about the square's centre keeps the spin in place.
        degrees += 2;
        if (degrees > 360)
            degrees = 0;
        canvas.rotate(degrees, rect.width() / 2, rect.height() / 2);
        canvas.drawBitmap(bitmap, null, rect, paint);
        invalidate();
    }

}
