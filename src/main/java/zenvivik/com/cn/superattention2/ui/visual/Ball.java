/*
 * Moves a bouncing ball on a worker thread and draws it into a container view. start launches a
 * loop that, every moveInterval ms, reverses the velocity at the left, right and top edges, shifts
 * loc and asks the container to redraw. The loop ends when stop clears isRunning, or when the ball
 * reaches the container's bottom, which posts BallEvent(1) on the UI thread. Callers on other
 * threads change the same loc and velocity through checkCollideAndProcess,
 * processCollisionWithPlank and processTouchEvent, while pause and resume hold the loop in place.
 * init must run before start, because the loop reads container.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.BallEvent;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.CollideUtils;

public class Ball {

    public static final int DIRECT_VERTICAL = 0;
    public static final int DIRECT_HORIZONTAL = 1;

    private final float ballSize;
    private Context context;
    /**
     * Ball bounds in container coordinates. getLoc returns this same object, so callers share its
     * live values.
     */
    private RectF loc = new RectF();
    private Bitmap ball;
    private final Paint paint;

    private final float plankHeight;
    /**
     * One-dp nudge added on top of the step after every bounce.
     */
    private final float collideOffset;

    private ViewGroup container;

    /**
     * Per-step velocity in pixels. speed is the unscaled base size that drag steering resets
     * speedX to.
     */
    private float speedX;
    private float speedY;
    private float speed;
    /**
     * Milliseconds slept between steps, and between checks while paused.
     */
    private int moveInterval = 4;

    private int downPointerId;
    private float downX;

    /**
     * Loop-continue flag. It is volatile because stop clears it from a thread other than the
     * loop's.
     */
    private volatile boolean isRunning;
    private boolean isPaused;
    private Thread runningThread;

    public Ball(Context context) {
        this.context = context;
        // Base speed is half of a dimension resource, so it scales with screen density.
        speed = context.getResources().getDimension(R.dimen.view_statistical_start_button_bottom_margin) / 2f;
        ballSize = context.getResources().getDimension(R.dimen.view_ball_size);
        plankHeight = context.getResources().getDimension(R.dimen.view_plank_height);
        collideOffset = context.getResources().getDimension(R.dimen.one_dp);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ball = BitmapFactory.decodeResource(context.getResources(), R.drawable.tanliqiu);
    }

    public float getSpeed() {
        return speed;
    }

    public RectF getLoc() {
        return loc;
    }

    public void init(ViewGroup container, int level) {
        // Launch direction is up and to the right. With speed 10, level 1 gives (11.5, -11.5) and
        // level 2 gives (13, -13); level 0 or any other value keeps (10, -10).
        speedX = speed;
        speedY = -speed;

        switch (level) {
            case 1:
                speedX *= 1.15;
                speedY *= 1.15;
                break;
            case 2:
                speedX *= 1.3;
                speedY *= 1.3;
                break;
            default:
                break;
        }

        this.container = container;
        // Centres the ball horizontally and rests it on the plank. For an 1000x800 container,
        // ballSize 50 and plankHeight 30, loc becomes (475, 720, 525, 770). The container must
        // already be laid out, or its size reads as zero.
        float x = (container.getWidth() - ballSize) / 2;
        float y = container.getHeight() - plankHeight - ballSize;
        loc.left = x;
        loc.top = y;
        loc.right = x + ballSize;
        loc.bottom = y + ballSize;
    }

    public void drawBall(Canvas canvas) {
        canvas.drawBitmap(ball, null, loc, paint);
    }

    public void stop() {
        // Clearing isRunning ends the loop at its next check. The interrupt cuts short a sleep in
        // progress, and a paused loop sees the cleared isRunning inside its wait and returns.
        isRunning = false;
        if (runningThread != null) {
            runningThread.interrupt();
        }
    }

    public void start() {
        isRunning = true;

        runningThread = AppUtils.runAsync(new Runnable() {

            @Override
            public void run() {
                while (isRunning) {
                    // While paused, the loop polls every moveInterval ms without moving. A stop
                    // during the pause resets isPaused and exits.
                    while (isPaused) {
                        if (!isRunning) {
                            isPaused = false;
                            return;
                        }
                        SystemClock.sleep(moveInterval);
                    }

                    if (loc.right >= container.getWidth() || loc.left <= 0) { // 水平方向碰撞
                        processCollision(DIRECT_HORIZONTAL);
                    }

                    if (loc.top <= 0) { // 垂直方向碰撞
                        processCollision(DIRECT_VERTICAL);
                    }

                    if (loc.bottom >= container.getHeight()) { // 全部落到隔板以下
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.getBus().post(new BallEvent(BallEvent.BALL_FALL));
                            }
                        });
                        return;
                    }

                    // Advance one step. postInvalidate can be called off the UI thread and
                    // schedules a redraw there.
                    loc.offset(speedX, speedY);
                    container.postInvalidate();
                    try {
                        Thread.sleep(moveInterval);
                    } catch (InterruptedException e) {

                    }
                }
                isPaused = false;
            }
        });
    }

    /**
     * 当球和格挡有碰撞时的处理逻辑
     *
     * @param rect 格挡的Rect
     */
    public void checkCollideAndProcess(RectF rect) {
        // Picks the bounce axis by the gap between the rect's centre and the ball's nearest edges.
        // Example: rect centre (100,100) and ball (90,150,140,200) give a horizontal gap of 10 and
        // a vertical gap of 50, so speedX flips. A tie also flips speedX.
        if (isCollideWithRect(rect)) {
            if (Math.min(Math.abs(rect.centerX() - loc.left), Math.abs(rect.centerX() - loc.right))
                    <= Math.min(Math.abs(rect.centerY() - loc.top), Math.abs(rect.centerY() - loc.bottom))) {
                processCollision(DIRECT_HORIZONTAL);
            } else {
                processCollision(DIRECT_VERTICAL);
            }
        }
    }

    public void processTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting x and the id of pointer index 0; later move events read x
                // for that id.
                downX = event.getX();
                downPointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX(downPointerId);
                float offsetX = moveX - downX;
                // The ball follows the finger by the delta since the last event, and downX then
                // advances so the deltas do not add up twice.
                loc.offset(offsetX, 0);
                downX = moveX;

                // Drags faster than 5 px per event steer the ball. speedX becomes plus or minus
                // the unscaled speed, which drops any level multiplier on that axis. Smaller drags
                // leave the direction as it was.
                if (offsetX < -5)
                    speedX = -speed;
                else if (offsetX > 5)
                    speedX = speed;
                break;
            default:
                break;
        }
    }

    public boolean isCollideWithRect(RectF rect) {
        // Treats the ball as a circle of radius ballSize/2 at loc's centre. It asks CollideUtils
        // about two regions built from rect's centre and edges, and a hit in either one counts.
        return CollideUtils.isCircleIntersectRectangle(loc.centerX(), loc.centerY(), ballSize / 2, rect.centerX(), rect.centerY(), rect.right - rect.width() / 2, rect.top, rect.right, rect.bottom - rect.height() / 2)
                || CollideUtils.isCircleIntersectRectangle(loc.centerX(), loc.centerY(), ballSize / 2, rect.centerX(), rect.centerY(), rect.right - rect.width() / 2, rect.bottom, rect.left, rect.bottom - rect.height() / 2);
    }

    public void processCollision(int direction) {
        // Reverses one velocity component, then moves one step along the new velocity plus
        // collideOffset on each axis. The ball therefore starts the next loop iteration from a
        // shifted position.
        if (direction == DIRECT_HORIZONTAL)
            speedX = -speedX;
        else
            speedY = -speedY;
        loc.offset(speedX + collideOffset, speedY + collideOffset);
        container.postInvalidate();
    }

    public void processCollisionWithPlank() {
        // Always sends the ball upward, whatever its vertical direction was. It then snaps the
        // bottom to the plank top, keeping the ball's height, before stepping.
        speedY = -Math.abs(speedY);
        int height = container.getHeight();
        float ballHeight = loc.height();
        loc.bottom = height - plankHeight;
        loc.top = loc.bottom - ballHeight;
        loc.offset(speedX + collideOffset, speedY);
        container.postInvalidate();
    }

    public float getSpeedY() {
        return speedY;
    }

    public void pause() {
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }
}
