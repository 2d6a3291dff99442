/*
 * Robolectric tests of the pearl-in-shells game. openAndWatch opens the screen, presses start,
 * draws once and advances 11500 units, and leaves screen and game in fields that every other
 * helper reads. Shells come from the game's private data field by reflection. A shell's on-screen
 * rect is found among the drawnBitmaps rects whose left and bottom match its pos. Taps land near
 * that rect's top-right corner in game coordinates. The tests cover the info row before start, the
 * win, a loss on an empty shell, the timeout, a pearl counted once, and the guide.
 */
package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.FindPearlsActivity;
import zenvivik.com.cn.superattention2.ui.visual.FindPearlsGame;
import zenvivik.com.cn.superattention2.ui.visual.ShellItem;

@Config(shadows = RealPathMeasure.class)
public class FindPearlsTest extends GameScreenHost {

    /**
     * Set by openAndWatch, or directly by a test; each helper needs them set before it is called.
     */
    private FindPearlsActivity screen;
    private FindPearlsGame game;

    /** Opens the game and watches the pearls show, close and swap until play begins. */
    private void openAndWatch() {
        screen = openFromMenu(R.id.btn_find_pearls, FindPearlsActivity.class);
        pressStart();
        game = (FindPearlsGame) screen.getGame();
        drawFrame(game);
        frames(11500);
    }

    private List<String> info() {
        return visibleTexts(screen.findViewById(R.id.ll_info));
    }

    /** The shells of the round (the game keeps them to itself). */
    @SuppressWarnings("unchecked")
    private List<ShellItem> shells() {
        try {
            // Any reflection failure is rethrown as AssertionError, so the test fails rather than
            // erroring.
            Field field = FindPearlsGame.class.getDeclaredField("data");
            field.setAccessible(true);
            return (List<ShellItem>) field.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Where a shell is drawn. */
    private RectF drawn(ShellItem shell) {
        for (RectF rect : drawnBitmaps(game)) {
            // Compares truncated ints, so drift below one unit still matches; pos[0] is matched to
            // the left edge and pos[1] to the bottom.
            if ((int) rect.left == (int) shell.pos[0] && (int) rect.bottom == (int) shell.pos[1]) {
                return rect;
            }
        }
        throw new AssertionError("shell not drawn");
    }

    /** Taps a shell near the top right corner of its picture. */
    private void tapShell(ShellItem shell) {
        RectF rect = drawn(shell);
        // Aims one eighth in from the right and top edges; for example, a 160 by 120 rect at (0,
        // 0) is tapped at (140, 15).
        tap(screen, game, rect.right - rect.width() / 8, rect.top + rect.height() / 8);
    }

    @Test
    public void infoStartsWithNoErrorsAndThePearlsLeft() {
        screen = openFromMenu(R.id.btn_find_pearls, FindPearlsActivity.class);
        // Before start, the info row shows the low level, a 10-second countdown, no errors and one
        // pearl left.
        assertEquals("[级    别：初级, 倒计时：10, 错误数：0, 剩余数：1]", info().toString());
    }

    @Test
    public void tappingThePearlShellWins() {
        skipGuide(FindPearlsActivity.class);
        openAndWatch();
        // Here getGuideView gives the pearl's shell, so tapping it wins.
        tapShell(game.getGuideView());
        frames(600);
        assertTrue(info().contains("剩余数：0"));
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(FindPearlsActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(FindPearlsActivity.class));
    }

    @Test
    public void tappingAnEmptyShellFailsAndShowsWhatEachHeld() {
        skipGuide(FindPearlsActivity.class);
        openAndWatch();
        ShellItem pearl = game.getGuideView();
        Bitmap closed = pearl.bitmap;
        ShellItem empty = null;
        // Keeps the last non-pearl shell; if there were none, tapShell would fail on null.
        for (ShellItem shell : shells()) {
            if (!shell.isPearl) {
                empty = shell;
            }
        }
        tapShell(empty);
        frames(600);
        // After the wrong tap the empty shell is open, and both shells' bitmaps have changed from
        // the closed one.
        assertTrue(empty.isOpen());
        assertNotSame(closed, pearl.bitmap);
        assertNotSame(closed, empty.bitmap);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(FindPearlsActivity.class, 1));
        assertEquals("", levelCounts(FindPearlsActivity.class));
    }

    @Test
    public void theTenSecondsRunningOutFails() {
        skipGuide(FindPearlsActivity.class);
        openAndWatch();
        // Play has already begun, so 10000 more units run out the 10-second countdown.
        frames(10000);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(FindPearlsActivity.class, 1));
    }

    @Test
    public void aPearlShellCountsOnce() {
        skipGuide(FindPearlsActivity.class);
        // These counts open the middle level, which hides two pearls.
        SPUtils.getInstance().put("FindPearlsActivity_level_succeed_times", "0,5~1,1~2,0");
        openAndWatch();
        List<ShellItem> pearls = new ArrayList<>();
        for (ShellItem shell : shells()) {
            if (shell.isPearl) {
                pearls.add(shell);
            }
        }
        assertEquals(2, pearls.size());
        tapShell(pearls.get(0));
        frames(600);
        tapShell(pearls.get(0));
        frames(600);
        // A second tap on the same pearl still leaves one to find and records nothing.
        assertTrue(info().contains("剩余数：1"));
        assertTrue(statisticsRows(FindPearlsActivity.class, 0).isEmpty());
        tapShell(pearls.get(1));
        frames(600);
        assertEquals(Collections.singletonList("中级 成功"), statisticsRows(FindPearlsActivity.class, 1));
    }

    @Test
    public void guideMarksThePearlAndWaitingOutTheTimeFailsNothing() {
        openAndWatch();
        // With the guide running, waiting out the time ends nothing: the screen is still guiding.
        frames(10000);
        assertTrue(screen.isGuiding());
        tapShell(game.getGuideView());
        // Tapping the marked pearl opens it and brings the count to 0.
        assertTrue(game.getGuideView().isOpen());
        assertTrue(info().contains("剩余数：0"));
        waitForGuide(screen);
        tapIKnow(screen);
        // Dismissing the guide clears the need-guide flag and resets the count to one, still with
        // no statistics row.
        assertFalse(needsGuide(FindPearlsActivity.class));
        assertTrue(info().contains("剩余数：1"));
        assertTrue(statisticsRows(FindPearlsActivity.class, 0).isEmpty());
    }
}
