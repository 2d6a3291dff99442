/*
 * One puzzle piece: its decoded bitmap, its on-screen rect and its home slot, which JigsawGame's
 * draw sets. onShuffle animates the rect from home to a random spot near the view centre and only
 * then lets the piece move. onTouchEvent drags the rect by deltas, and a release near home snaps
 * the piece there, locks it and returns true so the game counts it.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import java.util.Random;

import zenvivik.com.cn.superattention2.listener.SimpleAnimatorListener;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.Const;

/**
 * 拼图碎块
 */
public class JigsawItem {

    public Bitmap getBitmap() {
        return bitmap;
    }

    private Bitmap bitmap;
    /**
     * False until the scatter animation ends, and false again once snapped home.
     */
    public boolean availableMove = false; //能否移动
    public RectF rect = new RectF();
    public float initX;//碎片块在根位置的X轴偏移量
    public float initY;//碎片块在根位置的Y轴偏移量
    private int width, height;//碎片块的宽高
    private int drawableRes;
    private Context context;
    /**
     * Holds the pointer id taken at the down event, which moves then use as a pointer index for
     * getX/getY.
     */
    private int downPointerIndex;
    private boolean shouldCancelTouchEvent;
    private float downX;
    private float downY;
    private final JigsawGame game;
    private int availableWidth;
    private int availableHeight;
    private int[] center;
    private Path path;
    private PathMeasure pathMeasure;
    private int transX;
    private int transY;
    private final Random random;

    public JigsawItem(int drawableRes, Context context,JigsawGame game) {
        this.context = context;
        this.drawableRes = drawableRes;
        this.game = game;
        bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        random = new Random();
    }

    public boolean isTouchIn(MotionEvent event) {
        return rect.contains(event.getX(), event.getY())? true : false;
    }

    public void destory() {
        getBitmap().recycle();
    }

    public boolean onInterceptTouchEvent() {
        return shouldCancelTouchEvent;
    }

    public boolean onTouchEvent(MotionEvent event, JigsawGame view) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Only lifting the matching pointer stops further moves.
                if ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == downPointerIndex) {
                    shouldCancelTouchEvent = true;
                }
                // Snapping is checked on every up or cancel, so releasing close enough to the slot
                // locks the piece even if the drag was cut short; a piece already locked is not
                // counted again when another finger lifts.
                if (availableMove && Math.abs(rect.left - initX) < Const.GameConst.ALLOWABLE_OFFSET && Math.abs(rect.top - initY) < Const.GameConst.ALLOWABLE_OFFSET) {
                    rect.offsetTo(initX, initY);
                    availableMove = false;
                    view.invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                downPointerIndex = event.getPointerId(0);
                shouldCancelTouchEvent = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downPointerIndex == -1 || shouldCancelTouchEvent) {
                    return false;
                }
                float moveX = 0;
                float moveY = 0;
                try {
                    moveX = event.getX(downPointerIndex) - downX;
                    moveY = event.getY(downPointerIndex) - downY;
                } catch (Throwable e) {
                    // 指针索引无效时不移动
                }
                //拖动区域限制
                if ((moveX < 0 && rect.left <= view.getLeft() + Const.GameConst.DRAG_OUTSIDE_OFFSET - width)
                        || (moveX > 0 && rect.left >= view.getRight() - Const.GameConst.DRAG_OUTSIDE_OFFSET)
                        || (moveY < 0 && rect.top <= view.getTop() + Const.GameConst.DRAG_OUTSIDE_OFFSET - height)
                        || (moveY > 0 && rect.top >= view.getBottom() - Const.GameConst.DRAG_OUTSIDE_OFFSET)
                        ) {
                    // A move is dropped once the rect's edge is past a bound in the direction of
                    // travel; downX/downY then stay put, so the next accepted move applies the
                    // whole distance since the last one.
                    break;
                }
                // Refreshing downX/downY after each applied offset makes every move a delta from
                // the previous one; an invalid pointer index leaves both deltas 0.
                rect.offset(moveX, moveY);
                downX = event.getX(downPointerIndex);
                downY = event.getY(downPointerIndex);
                view.invalidate();
                break;
            default:
                break;
        }
        return false;
    }

    public void onShuffle() {
        // Random.nextInt throws for a bound below 1, so the view and bitmap must be large enough
        // that every halved size below is at least 1.
        center = AppUtils.getViewCenterExceptPadding(game);

        // The target is the centre plus a value in [−availableWidth/4, availableWidth/4), minus up
        // to half the piece width; e.g. 800 gives −200..199 before that shift.
        availableWidth = game.getWidth() - Const.GameConst.DRAG_OUTSIDE_OFFSET*2-10;
        availableHeight = game.getHeight() - Const.GameConst.DRAG_OUTSIDE_OFFSET*2-10;
        path = new Path();
        //在View的中心打散图片块
        transX = center[0] + random.nextInt(availableWidth / 2) - availableWidth / 4 - random.nextInt(width / 2);
        transY = center[1] + random.nextInt(availableHeight / 2) - availableHeight / 4 - random.nextInt(height / 2);
        final float[] pos = new float[2];
        path.moveTo(initX, initY);
        path.lineTo(transX, transY);
        // Passing true closes the path back to its start, doubling the length: home (100,100) to
        // (400,500) is a 500-long segment, measured as 1000, and posIndex/2 maps 0..1000 onto the
        // outbound 0..500.
        pathMeasure = new PathMeasure(path, true);
        ValueAnimator anim = new ValueAnimator();
        anim.setDuration(1000L);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setIntValues(0, (int) pathMeasure.getLength());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int posIndex = (Integer) valueAnimator.getAnimatedValue();
                pathMeasure.getPosTan(posIndex/2, pos, null);
                rect.offsetTo(pos[0], pos[1]);
            }
        });
        anim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // JigsawGame skips pieces that cannot move, so it can pick this one for dragging
                // only from here on.
                availableMove = true;
            }
        });
        anim.start();
    }
}
