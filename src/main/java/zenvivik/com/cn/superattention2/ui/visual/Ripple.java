/*
 * Draws one expanding, fading ring. init places it and resets its size and opacity. startRipple
 * runs an 800 ms animator that grows the radius and lowers the alpha, and drawRipple paints the
 * current state while isAlive holds. The animator only changes fields and never invalidates, so
 * the owning view must keep redrawing while the ring plays.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.blankj.utilcode.util.SizeUtils;

import zenvivik.com.cn.superattention2.listener.SimpleAnimatorListener;

/**
 * 鱼跳出水面时的水波纹: 向外扩散并逐渐消失的椭圆
 */
public class Ripple {
    private static final long DURATION = 800;
    /**
     * Set by startRipple and cleared when its animator ends; drawRipple draws nothing while it is
     * false.
     */
    public boolean isAlive;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float maxRadius;
    private float x;
    private float y;
    private float radius;

    public Ripple(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(SizeUtils.dp2px(2));
        maxRadius = SizeUtils.dp2px(60);
    }

    public void init(float x, float y) {
        this.x = x;
        this.y = y;
        radius = 0;
        paint.setAlpha(255);
    }

    public void startRipple() {
        isAlive = true;
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(DURATION);
        anim.addUpdateListener(animation -> {
            float fraction = (Float) animation.getAnimatedValue();
            // Example: at fraction 0.5 the radius is half of 60 dp in pixels and the alpha is
            // (int)(255 * 0.5) = 127.
            radius = maxRadius * fraction;
            paint.setAlpha((int) (255 * (1 - fraction)));
        });
        anim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAlive = false;
            }
        });
        anim.start();
    }

    public void drawRipple(Canvas canvas) {
        if (!isAlive) return;
        // The oval is three times wider than tall: at a radius of 60 px it spans 120 px across and
        // 40 px down, centred on (x, y).
        oval.set(x - radius, y - radius / 3, x + radius, y + radius / 3);
        canvas.drawOval(oval, paint);
    }
}
