/*
 * Models one flower that falls in a straight line from the container's top to just past its
 * bottom, keeping its bounds in loc for drawFlower and for hit tests. init picks a random column
 * and builds the drop animator, which moves loc and invalidates the container each frame.
 * startDrop runs the animator, and pause and resume control it. When the drop ends while the
 * flower is still alive, FLOWER_DROP_OUT is posted.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.FlowerEvent;
import zenvivik.com.cn.superattention2.listener.SimpleAnimatorListener;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;

public class Flower {

    public RectF loc = new RectF();
    private float[] pos = new float[2];
    public Bitmap flower;
    public Context context;
    private final float flowerSize;
    private final View container;
    private final int containerWidth;
    private final int minLeft;
    private final int maxBottom;
    private final int containerTop;
    private final Random random;
    private ValueAnimator dropAnim;
    public boolean isAlive;
    public Indicator indicator;

    /**
     * Container bounds are read once, in its parent's coordinates through getLeft, getTop and
     * getBottom, so the container must already be laid out.
     */
    public Flower(Context context, View container) {
        this.context = context;
        this.flowerSize = context.getResources().getDimension(R.dimen.view_flower_size);
        flower = BitmapFactory.decodeResource(context.getResources(), R.drawable.huaduo);
        this.container = container;
        containerWidth = container.getWidth();
        minLeft = container.getLeft();
        maxBottom = container.getBottom();
        containerTop = container.getTop();
        random = new Random();
    }

    public void drawFlower(Canvas canvas) {
        canvas.drawBitmap(flower, null, loc, null);
    }

    public void init(int level) {
        float factor = 1;
        switch (level) {
            case 1:
                factor = 0.85f;
                break;
            case 2:
                factor = 0.7f;
                break;
        }
        isAlive = true;
        Path path = new Path();
        // startX keeps the whole flower inside the container's width.
        float startX = minLeft + random.nextInt(containerWidth - (int) flowerSize);
        float startY = containerTop;
        float endY = maxBottom + flowerSize;
        path.moveTo(startX, startY);
        path.lineTo(startX, endY);
        // The path is closed, so the measured length is twice the fall. The listener halves the
        // animated value, so only the downward leg is used.
        final PathMeasure pathMeasure = new PathMeasure(path, true);
        loc.left = startX;
        loc.top = startY;
        loc.right = startX + flowerSize;
        loc.bottom = startY + flowerSize;
        dropAnim = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        dropAnim.setInterpolator(new LinearInterpolator());
        // Duration is the doubled length times 2, times factor, times a random 0.6 to 1.0. With
        // top 0, bottom 1600 and size 100, the doubled length is 3400 px, giving 6800 ms times
        // factor; on level 2 with 0.6 that is 2856 ms.
        dropAnim.setDuration((long) (pathMeasure.getLength() * 2 * factor * (random.nextInt(5) + 6.0) / 10.0));
        dropAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value / 2, pos, null);
                loc.offsetTo(pos[0], pos[1]);
                container.invalidate();
            }
        });
        dropAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If isAlive was already cleared, no event is posted, so each init reports at most
                // one drop-out.
                if (isAlive) {
                    isAlive = false;
                    App.getBus().post(new FlowerEvent(FlowerEvent.FLOWER_DROP_OUT, Flower.this));
                }
            }
        });
    }

    public void pause() {
        if (dropAnim != null && dropAnim.isRunning()) {
            dropAnim.pause();
        }
    }

    public void resume() {
        if (dropAnim != null && dropAnim.isPaused()) {
            dropAnim.resume();
        }
    }

    /**
     * init must run first; until then dropAnim is null.
     */
    public void startDrop() {
        dropAnim.start();
    }

    public Bitmap getFlower() {
        return flower;
    }
}
