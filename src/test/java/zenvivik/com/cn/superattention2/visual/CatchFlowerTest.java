/*
 * Robolectric tests of the flower-catching game, driven through its activity: each test opens the
 * screen from the menu, presses start, then repeatedly advances time and steers the basket under
 * the lowest flower. The game view is found as the first child of leftContent. The lowest flower
 * is the alive one with the largest bottom edge. The basket is moved by a down, move and up touch
 * sequence in window coordinates. The tests cover the win, leaving while the success popup shows,
 * the timeout failure, and the guide that freezes three flowers until the basket sits under its
 * indicator.
 */
package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.visual.CatchFlowerActivity;
import zenvivik.com.cn.superattention2.ui.visual.CatchFlowerGame;
import zenvivik.com.cn.superattention2.ui.visual.Flower;

@Config(shadows = RealPathMeasure.class)
public class CatchFlowerTest extends GameScreenHost {

    /**
     * Relies on the game view being child 0 of leftContent; any other child there makes the cast
     * throw ClassCastException.
     */
    private static CatchFlowerGame game(CatchFlowerActivity screen) {
        return (CatchFlowerGame) ((ViewGroup) screen.findViewById(R.id.leftContent)).getChildAt(0);
    }

    /** The falling flower nearest the ground. */
    private static Flower lowest(CatchFlowerGame game) {
        // Returns null when no listed flower is alive, so callers must check before aiming.
        Flower lowest = null;
        for (Flower flower : game.getAliveFlowers()) {
            // Flowers whose isAlive is false are skipped even when getAliveFlowers lists them. A
            // larger bottom means lower on screen, since y grows downward.
            if (flower.isAlive && (lowest == null || flower.loc.bottom > lowest.loc.bottom)) {
                lowest = flower;
            }
        }
        return lowest;
    }

    /** Drags the basket sideways until its middle is at x. */
    private static void moveBasketTo(CatchFlowerActivity screen, float x) {
        RectF basket = game(screen).basket.loc;
        float dx = x - basket.centerX();
        // Within one pixel the basket counts as already placed, and no touch is sent.
        if (Math.abs(dx) < 1) {
            return;
        }
        // basket.loc is in the game view's own coordinates, so the view's window position is added
        // to get window coordinates for the touch events.
        int[] at = new int[2];
        game(screen).getLocationInWindow(at);
        float from = at[0] + basket.centerX();
        float y = at[1] + basket.centerY();
        // The press lands on the basket's centre, and one move shifts it by dx along x only; y
        // never changes.
        touch(screen, MotionEvent.ACTION_DOWN, from, y);
        touch(screen, MotionEvent.ACTION_MOVE, from + dx, y);
        touch(screen, MotionEvent.ACTION_UP, from + dx, y);
    }

    /**
     * Takes the top edge of each listed flower in list order, so two snapshots are equal only if
     * no flower moved and the order held.
     */
    private static List<Float> heights(CatchFlowerGame game) {
        List<Float> tops = new ArrayList<>();
        for (Flower flower : game.getAliveFlowers()) {
            tops.add(flower.loc.top);
        }
        return tops;
    }

    @Test
    public void catchingTheLevelsCountOfFlowersWins() {
        skipGuide(CatchFlowerActivity.class);
        CatchFlowerActivity screen = openFromMenu(R.id.btn_catch_flower, CatchFlowerActivity.class);
        pressStart();
        CatchFlowerGame game = game(screen);
        // The count at the end of the third info line starts at 18 for the low level and falls as
        // flowers are caught.
        assertTrue(infoLine(screen, 2).endsWith("：18"));
        // At most 600 steps, each re-aiming at the lowest flower before advancing 50; the loop
        // stops as soon as the count reads 0.
        for (int frame = 0; frame < 600 && !infoLine(screen, 2).endsWith("：0"); frame++) {
            Flower flower = lowest(game);
            if (flower != null) {
                moveBasketTo(screen, flower.loc.centerX());
            }
            frames(50);
            drawFrame(game);
        }
        assertTrue(infoLine(screen, 2).endsWith("：0"));
        assertTrue(latestPopup().isShowing());
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(CatchFlowerActivity.class, 1));
        // Level and win-count pairs are joined by ~, so the low level (0) now shows one win.
        assertEquals("0,1~1,0~2,0", levelCounts(CatchFlowerActivity.class));
    }

    @Test
    public void leavingWhileTheSuccessPopupShowsStartsNoNewRound() {
        skipGuide(CatchFlowerActivity.class);
        CatchFlowerActivity screen = openFromMenu(R.id.btn_catch_flower, CatchFlowerActivity.class);
        pressStart();
        CatchFlowerGame game = game(screen);
        for (int frame = 0; frame < 600 && !latestPopup().isShowing(); frame++) {
            Flower flower = lowest(game);
            if (flower != null) {
                moveBasketTo(screen, flower.loc.centerX());
            }
            frames(50);
            drawFrame(game);
        }
        assertTrue(latestPopup().isShowing());
        // The activity is taken through pause, stop and destroy while the popup shows; the popup
        // must close and the game must still report success.
        controllerOf(screen).pause().stop().destroy();
        assertFalse(latestPopup().isShowing());
        assertTrue((Boolean) shown(game, "isGameSuccess"));
    }

    @Test
    public void flowersLeftToFallFailWhenTheTimeIsUp() {
        skipGuide(CatchFlowerActivity.class);
        CatchFlowerActivity screen = openFromMenu(R.id.btn_catch_flower, CatchFlowerActivity.class);
        pressStart();
        CatchFlowerGame game = game(screen);
        // 295 steps of 100 advance 29500 in all, which is still short of the round's end, so no
        // statistics row exists yet; 600 more cross it.
        for (int frame = 0; frame < 295; frame++) {
            frames(100);
            drawFrame(game);
        }
        assertEquals(Collections.emptyList(), statisticsRows(CatchFlowerActivity.class, 0));
        frames(600);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(CatchFlowerActivity.class, 1));
        // A loss adds no win count, so the stored level count string stays empty.
        assertEquals("", levelCounts(CatchFlowerActivity.class));
    }

    @Test
    public void guidePausesThreeFlowersUntilTheBasketIsUnderThem() {
        // No skipGuide here, so the guide runs on start.
        CatchFlowerActivity screen = openFromMenu(R.id.btn_catch_flower, CatchFlowerActivity.class);
        pressStart();
        waitForGuide(screen);
        CatchFlowerGame game = game(screen);
        int paused = 0;
        String remaining = infoLine(screen, 2);
        // The loop stops at the third guided pause, or after 1000 steps of 16.
        for (int frame = 0; frame < 1000 && paused < 3; frame++) {
            frames(16);
            drawFrame(game);
            if (game.isPaused()) {
                Indicator target = shown(screen, "basketTargetIndicator");
                assertTrue(target.isVisible());
                // the flowers stay put while the guide shows where the basket must go
                List<Float> heights = heights(game);
                // Flower heights taken before and after 500 more units must match.
                frames(500);
                assertEquals(heights, heights(game));
                moveBasketTo(screen, target.getBounds().centerX());
                drawFrame(game);
                assertFalse(game.isPaused());
                // The catch changes the remaining count, and the new text becomes the baseline for
                // the next pause.
                assertNotEquals(remaining, infoLine(screen, 2));
                remaining = infoLine(screen, 2);
                paused++;
            }
        }
        assertEquals(3, paused);
        frames(600);
        // Dismissing the guide restarts the round with the full 18 flowers.
        tapIKnow(screen);
        assertTrue(infoLine(screen, 2).endsWith("：18"));
    }
}
