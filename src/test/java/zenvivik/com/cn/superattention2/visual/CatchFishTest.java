package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.RealSleep;
import zenvivik.com.cn.superattention2.ui.visual.CatchFishActivity;
import zenvivik.com.cn.superattention2.ui.visual.CatchFishGame;

@Config(shadows = {RealSleep.class, RealPathMeasure.class})
public class CatchFishTest extends GameScreenHost {

    private CatchFishActivity screen;
    private CatchFishGame game;

    private void open() {
        screen = openFromMenu(R.id.btn_catch_fish, CatchFishActivity.class);
        pressStart();
        game = (CatchFishGame) screen.getGame();
    }

    /** The fish drawn in one frame (the pond itself fills the whole view). */
    private List<RectF> fish() {
        List<RectF> fish = new ArrayList<>();
        for (RectF rect : drawnBitmaps(game)) {
            if (rect.width() < game.getWidth()) {
                fish.add(rect);
            }
        }
        return fish;
    }

    private List<String> info() {
        return visibleTexts(screen.findViewById(R.id.ll_info));
    }

    /**
     * A round still running ends when its time runs out, which also ends its redraw loop (a won
     * round starts again when its popup closes, so the clock runs out twice).
     */
    @After
    public void runOutTheClock() {
        frames(70000);
    }

    @Test
    public void catchingTheLevelsCountInTimeWins() {
        skipGuide(CatchFishActivity.class);
        open();
        long end = SystemClock.uptimeMillis() + 30000;
        while (!info().contains("剩余数：0") && SystemClock.uptimeMillis() < end) {
            frames(100);
            for (RectF fish : fish()) {
                tap(screen, game, fish.centerX(), fish.centerY());
            }
        }
        assertTrue(info().contains("已找出：40"));
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(CatchFishActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(CatchFishActivity.class));
    }

    @Test
    public void runningOutOfTimeFails() {
        skipGuide(CatchFishActivity.class);
        open();
        frames(2000);
        RectF fish = fish().get(0);
        tap(screen, game, fish.centerX(), fish.centerY());
        assertTrue(info().contains("已找出：1"));
        frames(28000);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(CatchFishActivity.class, 1));
        assertEquals("", levelCounts(CatchFishActivity.class));
    }

    @Test
    public void aFingerLandingWhileAnotherIsDownIsReadByItsPointerIndex() {
        skipGuide(CatchFishActivity.class);
        open();
        frames(1200);
        RectF fish = fish().get(0);
        // The first fingers have lifted, so the two fingers now down have the ids 2 and 3.
        fingers(screen, MotionEvent.ACTION_DOWN, new int[]{2}, 1, 1);
        fingers(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new int[]{2, 3}, 1, 1, fish.centerX(), fish.centerY());
        assertTrue(info().contains("已找出：1"));
    }

    @Test
    public void guideHoldsThreeFishToTap() {
        open();
        // Fish jump until three are up at once; the game then holds them and calls the guide.
        frames(3000);
        assertEquals(3, fish().size());
        for (int i = 0; i < 3; i++) {
            RectF fish = fish().get(0);
            tap(screen, game, fish.centerX(), fish.centerY());
            // The mark travels to the next fish.
            frames(4000);
        }
        assertTrue(info().contains("已找出：3"));
        assertTrue(needsGuide(CatchFishActivity.class));
        waitForGuide(screen);
        tapIKnow(screen);
        assertFalse(needsGuide(CatchFishActivity.class));
        assertTrue(info().contains("已找出：0"));
        assertTrue(statisticsRows(CatchFishActivity.class, 0).isEmpty());
    }

    /** The threads now running a loop of the game's code. */
    private static int gameThreads() {
        sleep(100);
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(CatchFishGame.class.getName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Test
    public void aNewRoundEndsTheRedrawOfTheLastAndClosingTheScreenEndsAll() {
        skipGuide(CatchFishActivity.class);
        open();
        controlRow(screen, 0).performClick();
        controlRow(screen, 0).performClick();
        assertEquals(1, gameThreads());
        controllerOf(screen).pause().stop().destroy();
        assertEquals(0, gameThreads());
    }
}
