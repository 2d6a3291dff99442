/*
 * Models one fish that jumps up from a random spot near the container's bottom and then falls out
 * below it, keeping its bounds in loc for drawing and hit tests. init picks the start and peak,
 * builds the jump animator and starts it. When the jump ends, a drop animator runs from the peak
 * to past the container's bottom, and its end posts FISH_DROP_OUT. startJump also starts a ripple
 * at the launch point through the containing CatchFishGame. processTouchEvent posts FISH_CAUGHT
 * for a touch near loc, and both outcomes clear isAlive.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.blankj.utilcode.util.SizeUtils;

import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.FishEvent;
import zenvivik.com.cn.superattention2.listener.SimpleAnimatorListener;

public class Fish {
    private final View container;
    /**
     * Gap kept above the container's bottom where jumps begin; range adds a random extra of 0 up
     * to range.
     */
    private final float y_offset;
    private final float range;
    private final int containerWidth;
    private final int minLeft;
    private final int maxBottom;
    private final Random random;
    private final float fishWidth;
    private final float fishHeight;
    private Ripple ripple;
    public RectF loc = new RectF();
    public Bitmap fish;
    public Context context;
    private float scale = 1f;
    private ValueAnimator jumpAnim;
    private ValueAnimator dropAnim;
    private float[] pos = new float[2];
    private boolean isAlive;
    private PointF appearCenterPoint;
    /**
     * A quarter of the container height. The jump rises half of it, plus up to one more, plus one
     * fish height.
     */
    private int minMoveHeight;
    private boolean clickable = true;

    public Fish(Context context, View container) {
        this.context = context;
        this.container = container;
        fish = BitmapFactory.decodeResource(context.getResources(), R.drawable.fish_01);
        // Container size is read once here, so the container must already be laid out. The fish
        // moves in the container's own coordinates, which start at 0.
        containerWidth = container.getWidth();
        minLeft = 0;
        maxBottom = container.getHeight();
        y_offset = context.getResources().getDimension(R.dimen.view_fish_appear_offset);
        range = context.getResources().getDimension(R.dimen.view_fish_appear_range);
        random = new Random();
        fishWidth = context.getResources().getDimension(R.dimen.view_fish_width);
        fishHeight = context.getResources().getDimension(R.dimen.view_fish_height);
        minMoveHeight = container.getHeight() / 4;
    }

    public Bitmap getFish() {
        return fish;
    }

    public RectF getLoc() {
        return loc;
    }

    public void init(int level) {
        // Scales the jump time: level 1 takes 70% of the base time, level 2 takes 50%, and other
        // levels take the full time.
        float factor = 1;
        switch (level) {
            case 1:
                factor = 0.7f;
                break;
            case 2:
                factor = 0.5f;
                break;
        }
        isAlive = true;
        Path jumpPath = new Path();
        float startX = minLeft + random.nextInt(containerWidth - (int) fishWidth);
        float startY = maxBottom - y_offset - random.nextInt((int) range) - (int) fishHeight;
        // startY is the fish's top at launch. With a 1600 px container, minMoveHeight is 400, so
        // the peak is 200 to 599 px plus one fish height above the start.
        float endY = startY - minMoveHeight / 2 - random.nextInt(minMoveHeight) - (int) fishHeight;
        appearCenterPoint = new PointF(startX + fishWidth / 2, startY + fishHeight);
        loc.left = startX;
        loc.top = startY;
        loc.right = startX + fishWidth;
        loc.bottom = startY + fishHeight;
        jumpPath.moveTo(startX, startY);
        jumpPath.lineTo(startX, endY);
        // forceClosed=true adds the segment back to the start, so the measured length is twice the
        // rise. The animator counts to that doubled length and the listener halves each value, so
        // positions cover only the upward leg.
        final PathMeasure jumpPathMeasure = new PathMeasure(jumpPath, true);
        jumpAnim = ValueAnimator.ofInt(0, (int) jumpPathMeasure.getLength());
        jumpAnim.setInterpolator(new DecelerateInterpolator());
        // Duration is 8 ms per dp of the doubled length, times factor. A 500 px rise at density 2
        // measures 1000 px, which is 500 dp: 4000 ms on level 0 and 2000 ms on level 2.
        jumpAnim.setDuration((long) ((SizeUtils.px2dp(jumpPathMeasure.getLength()) * 8) * factor));
        jumpAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Path dropPath = new Path();
                // The drop ends one fish height below the container, so the fish is fully out of
                // view when FISH_DROP_OUT is posted.
                int offset = container.getHeight() + (int) fishHeight;
                dropPath.moveTo(startX, endY);
                dropPath.lineTo(startX, offset);
                final PathMeasure dropPathMeasure = new PathMeasure(dropPath, true);
                dropAnim = ValueAnimator.ofInt(0, (int) dropPathMeasure.getLength());
                dropAnim.setInterpolator(new AccelerateInterpolator());
                // The fall takes 1 ms per dp of the doubled length, is not scaled by level, and
                // speeds up as it goes.
                dropAnim.setDuration(SizeUtils.px2dp(dropPathMeasure.getLength()));
                dropAnim.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAlive = false;
                        App.getBus().post(new FishEvent(FishEvent.FISH_DROP_OUT, Fish.this));
                    }
                });
                dropAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        dropPathMeasure.getPosTan(value / 2, pos, null);
                        // offsetTo moves loc's top-left corner to the path point and keeps its
                        // width and height.
                        loc.offsetTo(pos[0], pos[1]);
                    }
                });
                dropAnim.start();
            }
        });
        jumpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                jumpPathMeasure.getPosTan(value / 2, pos, null);
                loc.offsetTo(pos[0], pos[1]);
            }
        });
        jumpAnim.start();
    }

    public void startJump() {
        jumpAnim.start();
        // The container must be a CatchFishGame. The ripple is centered at the bottom middle of
        // the fish's launch position.
        ripple = ((CatchFishGame) container).getRipple();
        ripple.init(appearCenterPoint.x, appearCenterPoint.y);
        ripple.startRipple();
    }

    public boolean processTouchEvent(MotionEvent event) {
        if (!clickable) return false;
        // Every pointer in the event is tested, so any finger can catch the fish.
        int touchCount = event.getPointerCount();
        for (int i = 0; i < touchCount; i++) {
            // Any error while reading a pointer is swallowed, and the loop moves on to the next
            // pointer.
            try {
                // Coordinates are read by pointer index, which findPointerIndex gives for the id.
                int index = event.findPointerIndex(event.getPointerId(i));
                float x = event.getX(index);
                float y = event.getY(index);
                // The hit area is loc grown by 6 dp on each side.
                int offset = SizeUtils.dp2px(6);
                if (index != -1) {
                    if (x > (loc.left - offset) && x < (loc.right + offset) && y > (loc.top - offset) && y < (loc.bottom + offset)) {
                        isAlive = false;
                        App.getBus().post(new FishEvent(FishEvent.FISH_CAUGHT, this));
                        return true;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return false;
    }

    public void pause() {
        // Only running animators are paused; dropAnim stays null until the jump has ended.
        if (jumpAnim != null && jumpAnim.isRunning()) jumpAnim.pause();
        if (dropAnim != null && dropAnim.isRunning()) dropAnim.pause();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
