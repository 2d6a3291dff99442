/*
 * Moves the maze ball in straight lines on a background loop and draws it. move sets a direction
 * and step, then a task started through AppUtils.runAsync shifts loc by speed pixels every
 * interval ms and asks the container to redraw. The loop ends when stop() clears isMoving, when a
 * later move starts its own loop, or when the ball passes the container edge in its direction of
 * travel. init must run before move, because it sets the container and the ball size. loc is
 * changed by the loop thread and read by drawing and collision code.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.CollideUtils;

public class MazeBall {
    public static final int LEFT = 0, RIGHT = 1, TOP = 2,
            BOTTOM = 3, STOP = -1;

    /**
     * With a 10 ms interval, this gives 2 × 100 = 200 pixels per second.
     */
    private int speed = 2; // 小球移动速度，像素/10ms
    private long interval = 10;
    /**
     * Used both as the side length of loc and, halved, as the collision radius.
     */
    private float ballSize; // 直径
    // 左上右下
    public RectF loc = new RectF();
    public Bitmap mazeBall;
    private Context context;
    private int speedX, speedY;

    private int currentDirection;
    /**
     * volatile, so the loop thread sees the change when stop() is called from another thread.
     */
    private volatile boolean isMoving;
    /**
     * The loop of the latest move; an older loop still running ends at its next step.
     */
    private volatile Runnable loop;

    // 移动范围限制
    private View container;

    public MazeBall(Context context) {
        this.context = context;
        mazeBall = BitmapFactory.decodeResource(context.getResources(), R.drawable.maze_boll);
    }

    public RectF getLoc() {
        return loc;
    }

    public int getCurrentDirection() {
        return currentDirection;
    }

    /**
     * Places the ball in the container's top-left corner. A level outside 0 to 2 leaves ballSize
     * unchanged from its earlier value.
     */
    public void init(int level, View background) {
        container = background;
        switch (level) {
            case 0:
                ballSize = context.getResources().getDimension(R.dimen.view_maze_ball_size_low_level);
                break;
            case 1:
                ballSize = context.getResources().getDimension(R.dimen.view_maze_ball_size_middle_level);
                break;
            case 2:
                ballSize = context.getResources().getDimension(R.dimen.view_maze_ball_size_high_level);
                break;
        }
        loc.left = 0;
        loc.top = 0;
        loc.right = ballSize;
        loc.bottom = ballSize;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public void move(final int direction) {
        currentDirection = direction;
        AppUtils.Log.i("move");
        // isMoving is set before the edge check, so after an early return it stays true until
        // stop() is called.
        isMoving = true;
        // Only blocks moving further past an edge. For example, with loc.left below 0, LEFT
        // returns but RIGHT still moves.
        if (
                (loc.left < 0 && direction == LEFT)
                        || (loc.top < 0 && direction == TOP)
                        || (loc.right > container.getWidth() && direction == RIGHT)
                        || (loc.bottom > container.getHeight() && direction == BOTTOM)
                ) {
            return;
        }
        switch (direction) {
            case LEFT:
                speedX = - speed;
                speedY = 0;
                break;
            case RIGHT:
                speedX = speed;
                speedY = 0;
                break;
            case TOP:
                speedX = 0;
                speedY = - speed;
                break;
            case BOTTOM:
                speedX = 0;
                speedY = speed;
                break;
        }
        AppUtils.runAsync(loop = new Runnable() {
            @Override
            public void run() {
                while (isMoving && loop == this) {
                    // The check runs before each step, so the ball can go one step past the edge.
                    // With a container 500 wide and right at 500, the ball moves to 502 and stops
                    // on the next check.
                    if (
                            (loc.left < 0 && direction == LEFT)
                                    || (loc.top < 0 && direction == TOP)
                                    || (loc.right > container.getWidth() && direction == RIGHT)
                                    || (loc.bottom > container.getHeight() && direction == BOTTOM)
                            ) {
                        break;
                    }
                    loc.offset(speedX, speedY);
                    container.postInvalidate();
                    SystemClock.sleep(interval);
                }
            }
        });
    }

    /**
     * Treats the ball as a circle at loc's centre with radius ballSize / 2. It runs two
     * CollideUtils checks with points built from rect's centre, edges and half sizes, and returns
     * true if either check reports an intersection.
     */
    public boolean isCollideWithRect(RectF rect) {
        return CollideUtils.isCircleIntersectRectangle(loc.centerX(), loc.centerY(), ballSize / 2, rect.centerX(), rect.centerY(),
                rect.right - rect.width() / 2, rect.top, rect.right, rect.bottom - rect.height() / 2)
                || CollideUtils.isCircleIntersectRectangle(loc.centerX(), loc.centerY(), ballSize / 2, rect.centerX(), rect.centerY(),
                rect.right - rect.width() / 2, rect.bottom, rect.left, rect.bottom - rect.height() / 2)
                ;
    }

    public void drawBall(Canvas canvas) {
        // A null source rectangle scales the whole bitmap into loc.
        canvas.drawBitmap(mazeBall, null, loc, null);
    }

    public void stop() {
        isMoving = false;
    }
}
