/*
 * Drives the ball-and-plank game screen under Robolectric through the GameScreenHost helpers, with
 * the RealSleep shadow in place. Each test opens the screen from the menu, launches the ball by
 * tapping the plank, then steps frames while dragging the plank. At the end it checks the
 * statistics rows and the stored per-level success counts. The helpers share screen, game, fingerX
 * and lastFrame, so open must run before launchBall, and launchBall before dragPlankTo or frame.
 */
package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.RealSleep;
import zenvivik.com.cn.superattention2.ui.visual.Ball;
import zenvivik.com.cn.superattention2.ui.visual.PlayBallActivity;
import zenvivik.com.cn.superattention2.ui.visual.PlayBallGame;

@Config(shadows = RealSleep.class)
public class PlayBallTest extends GameScreenHost {

    private PlayBallActivity screen;
    private PlayBallGame game;
    private float fingerX;
    /**
     * A 1000 by 800 bitmap serves only as the surface that game.draw paints on.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
    /**
     * Wall-clock time of the previous frame, first set by launchBall, so that frame can measure
     * how much real time has passed.
     */
    private long lastFrame;

    private void open() {
        screen = openFromMenu(R.id.btn_play_ball, PlayBallActivity.class);
        pressStart();
        game = (PlayBallGame) screen.getGame();
    }

    /** Lifting the finger from the plank launches the ball; the finger then stays down to steer. */
    private void launchBall() {
        RectF plank = game.getPlank().getLoc();
        fingerX = plank.centerX();
        tap(screen, game, fingerX, plank.centerY());
        touch(screen, game, MotionEvent.ACTION_DOWN, fingerX, plank.centerY());
        lastFrame = System.currentTimeMillis();
    }

    /** Drags the plank so that its centre moves to x. */
    private void dragPlankTo(float x) {
        // Moves the finger by the gap between the target and the plank's current centre. Example:
        // with the plank centred at 500 and a target of 300, fingerX goes down by 200.
        fingerX += x - game.getPlank().getLoc().centerX();
        touch(screen, game, MotionEvent.ACTION_MOVE, fingerX, game.getPlank().getLoc().centerY());
    }

    /**
     * Draws one frame, then lets a few real milliseconds pass for the ball and advances the app's
     * clock by speedUp times the real time that passed since the last frame.
     */
    private void frame(int speedUp) {
        game.draw(canvas);
        sleep(3);
        long now = System.currentTimeMillis();
        // The app clock always moves at least 1 ms, even when no real millisecond has passed.
        // Example: 4 real ms with speedUp 3 advances it by 12 ms.
        idle(Math.max(1, (now - lastFrame) * speedUp));
        lastFrame = now;
    }

    @Test
    public void keepingTheBallUpUntilTheTimeEndsWins() {
        skipGuide(PlayBallActivity.class);
        open();
        launchBall();
        Ball ball = game.getBall();
        int plankHits = 0;
        float lastSpeedY = ball.getSpeedY();
        // The limit is on the app clock, which idle advances, so at speedUp 3 this loop runs for
        // about a third of 20.5 s in real time.
        long end = SystemClock.uptimeMillis() + 20500;
        while (SystemClock.uptimeMillis() < end) {
            dragPlankTo(ball.getLoc().centerX());
            frame(3);
            // A plank hit is counted when the ball's vertical speed flips from down (positive) to
            // up while its bottom is in the lower half of the game area. That keeps top-wall
            // bounces out of the count.
            if (lastSpeedY > 0 && ball.getSpeedY() < 0 && ball.getLoc().bottom > game.getHeight() / 2f) {
                plankHits++;
            }
            lastSpeedY = ball.getSpeedY();
        }
        assertTrue("the plank sent the ball up", plankHits > 0);
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(PlayBallActivity.class, 1));
        // The success count stored for the first level rises to 1, and the other levels stay at 0.
        assertEquals("0,1~1,0~2,0", levelCounts(PlayBallActivity.class));
    }

    @Test
    public void beforeLaunchTheBallRidesThePlankIntoAWallAndBack() {
        skipGuide(PlayBallActivity.class);
        open();
        RectF plank = game.getPlank().getLoc();
        RectF ball = game.getBall().getLoc();
        fingerX = plank.centerX();
        touch(screen, game, MotionEvent.ACTION_DOWN, fingerX, plank.centerY());
        // Drags far past the left edge. The ball must stay centred on the plank to within 1 px
        // even at the wall.
        dragPlankTo(-game.getWidth());
        assertEquals(plank.centerX(), ball.centerX(), 1);
        dragPlankTo(game.getWidth() / 2f);
        assertEquals(plank.centerX(), ball.centerX(), 1);
    }

    @Test
    public void lettingTheBallFallFails() {
        skipGuide(PlayBallActivity.class);
        open();
        launchBall();
        RectF ball = game.getBall().getLoc();
        // The real-time limit only guards the loop; it normally ends once the ball's bottom
        // reaches the game's height.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && ball.bottom < game.getHeight()) {
            // The plank keeps away from the ball.
            dragPlankTo(ball.centerX() < game.getWidth() / 2f ? game.getWidth() : 0);
            frame(1);
        }
        // The ball's thread reports the fall to the main thread.
        sleep(50);
        idle(100);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(PlayBallActivity.class, 1));
        // A failure stores no level counts at all.
        assertEquals("", levelCounts(PlayBallActivity.class));
    }

    @Test
    public void theBlocksOfTheSecondLevelSendTheBallBack() {
        skipGuide(PlayBallActivity.class);
        // Preset counts that, as in the last test, leave the middle level open and current, so its
        // blocks are in play.
        SPUtils.getInstance().put("PlayBallActivity_level_succeed_times", "0,5~1,1~2,0");
        open();
        launchBall();
        Ball ball = game.getBall();
        long end = System.currentTimeMillis() + 5000;
        while (ball.getSpeedY() < 0 && System.currentTimeMillis() < end) {
            frame(1);
        }
        // The ball turned down below the top wall: a block sent it back.
        assertTrue(ball.getSpeedY() > 0);
        // The ball turned downward while its top was still below a quarter of the height, so it
        // never reached the top wall.
        assertTrue(ball.getLoc().top > game.getHeight() / 4f);
    }

    @Test
    public void guidePausesTheBallAboveThePlankFourTimes() {
        open();
        // The guide was not skipped, so frames are rendered before the ball is launched.
        frames(1000);
        launchBall();
        Ball ball = game.getBall();
        int pauses = 0;
        boolean wasPaused = false;
        long end = System.currentTimeMillis() + 25000;
        while (pauses < 4 && System.currentTimeMillis() < end) {
            frame(1);
            if (ball.isPaused()) {
                // A pause is counted only on the frame where it begins, so a pause that lasts many
                // frames counts once.
                if (!wasPaused) {
                    pauses++;
                }
                // Moves the plank under the paused ball and draws again before the next frame.
                dragPlankTo(ball.getLoc().centerX());
                game.draw(canvas);
            }
            wasPaused = ball.isPaused();
        }
        assertEquals(4, pauses);
        assertTrue(needsGuide(PlayBallActivity.class));
        waitForGuide(screen);
        tapIKnow(screen);
        assertFalse(needsGuide(PlayBallActivity.class));
        // A guide run records no statistics.
        assertTrue(statisticsRows(PlayBallActivity.class, 0).isEmpty());
    }

    @Test
    public void aLevelPickedFromThePopupSetsTheBallsSpeed() {
        skipGuide(PlayBallActivity.class);
        // the middle level is open and current
        SPUtils.getInstance().put("PlayBallActivity_level_succeed_times", "0,5~1,1~2,0");
        open();
        controlRow(screen, 2).performClick();
        latestPopup().getContentView().findViewById(R.id.btn_level_low).performClick();
        Ball ball = game.getBall();
        // The picked level's speed is set fully on the vertical axis and points up.
        assertEquals(-ball.getSpeed(), ball.getSpeedY(), 0.01f);
    }
}
