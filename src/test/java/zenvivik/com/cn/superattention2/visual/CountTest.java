/*
 * Robolectric tests of the number-ordering game: numbered TextView tiles sit in a GridView under
 * leftContent, and tapping them from 1 upward wins, while an out-of-order tap adds an error. The
 * tile helper finds a tile by its exact text and fails the test if none matches. The tests cover
 * the low-level win and timeout, the guide through 1, 2 and 3, and the shared control rows that
 * restart the round, show help and statistics, and pick a level.
 */
package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.CountActivity;

public class CountTest extends GameScreenHost {

    private static GridView grid(CountActivity screen) {
        return (GridView) ((ViewGroup) screen.findViewById(R.id.leftContent)).getChildAt(0);
    }

    private static TextView tile(CountActivity screen, int number) {
        GridView grid = grid(screen);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tv = (TextView) grid.getChildAt(i);
            // Matches the whole text, so a search for 1 never hits 10 or 12 on the larger grids.
            if (tv.getText().toString().equals("" + number)) {
                return tv;
            }
        }
        throw new AssertionError("no tile " + number);
    }

    @Test
    public void tappingAllNumbersInOrderWinsAndAWrongTapCountsAnError() {
        skipGuide(CountActivity.class);
        CountActivity screen = openFromMenu(R.id.btn_count, CountActivity.class);
        pressStart();
        // The low level deals 9 tiles, a 3 by 3 grid.
        assertEquals(9, grid(screen).getChildCount());

        // Tapping 2 first is out of order, so the error count on the fourth info line becomes 1.
        tile(screen, 2).performClick();
        assertTrue(infoLine(screen, 3).endsWith("：1"));
        for (int n = 1; n <= 9; n++) {
            tile(screen, n).performClick();
        }
        frames(1100);
        // 1100 units after the last right tap, tile 9 is fully transparent.
        assertEquals(0f, tile(screen, 9).getAlpha(), 0f);

        assertTrue(latestPopup().isShowing());
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(CountActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(CountActivity.class));
    }

    @Test
    public void runningOutOfTimeFails() {
        skipGuide(CountActivity.class);
        CountActivity screen = openFromMenu(R.id.btn_count, CountActivity.class);
        pressStart();
        tile(screen, 1).performClick();
        // One right tap, then 9000 units, runs past the low-level time.
        frames(9000);

        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(CountActivity.class, 1));
        assertEquals("", levelCounts(CountActivity.class));
        // Taps after the loss are ignored, so tile 2 keeps full opacity.
        tile(screen, 2).performClick();
        assertEquals(1f, tile(screen, 2).getAlpha(), 0f);
    }

    @Test
    @Config(shadows = RealInverseMatrix.class)
    public void guideLeadsThroughOneTwoThree() {
        CountActivity screen = openFromMenu(R.id.btn_count, CountActivity.class);
        pressStart();
        waitForGuide(screen);
        for (int n = 1; n <= 3; n++) {
            tapView(screen, tile(screen, n));
            // the tile explodes and the finger travels to the next number
            frames(3000);
            assertEquals(0f, tile(screen, n).getAlpha(), 0f);
        }
        tapIKnow(screen);
        // Dismissing the guide resets the board, so tile 1 is opaque again.
        assertEquals(1f, tile(screen, 1).getAlpha(), 0f);
    }

    /** The control rows are built by the shared training screen; this covers them for every game using it. */
    @Test
    public void controlRowsRestartShowHelpShowStatisticsAndPickALevel() {
        skipGuide(CountActivity.class);
        // five wins at the low level have unlocked the middle one
        SPUtils.getInstance().put("CountActivity_level_succeed_times", "0,5~1,1~2,0");
        CountActivity screen = openFromMenu(R.id.btn_count, CountActivity.class);
        pressStart();
        // The middle level deals 25 tiles, a 5 by 5 grid, and one right tap leaves 24.
        assertEquals(25, grid(screen).getChildCount());
        tile(screen, 1).performClick();
        assertTrue(infoLine(screen, 2).endsWith("24"));

        // Row 0 restarts the round: the count returns to 25 and tile 1 becomes opaque again.
        controlRow(screen, 0).performClick();
        frames(1100);
        assertTrue(infoLine(screen, 2).endsWith("25"));
        assertEquals(1f, tile(screen, 1).getAlpha(), 0f);

        controlRow(screen, 1).performClick();
        PopupWindow help = latestPopup();
        assertTrue(help.isShowing());
        assertTrue(visibleTexts(help.getContentView()).contains("训练说明"));
        // While help shows, 25000 units pass with no statistics row. Only after start is pressed
        // again do 20000 units end the middle-level round in failure.
        frames(25000);
        assertEquals(Collections.emptyList(), statisticsRows(CountActivity.class, 0));
        pressStart();
        frames(20000);
        assertEquals(Collections.singletonList("中级 失败"), statisticsRows(CountActivity.class, 1));
        frames(2000);

        controlRow(screen, 3).performClick();
        PopupWindow statistics = latestPopup();
        assertTrue(statistics.isShowing());
        List<String> shown = shownOnceRead(statistics, "中级");
        // The statistics popup must list the level and result of the failed round.
        assertTrue(shown.toString(), shown.contains("中级") && shown.contains("失败"));
        // The popup's start button closes it and begins a new round, where one right tap again
        // leaves 24.
        statistics.getContentView().findViewById(R.id.btn_start).performClick();
        frames(100);
        assertFalse(statistics.isShowing());
        tile(screen, 1).performClick();
        assertTrue(infoLine(screen, 2).endsWith("24"));

        controlRow(screen, 2).performClick();
        PopupWindow levels = latestPopup();
        assertTrue(levels.isShowing());
        // Picking the low level rebuilds a 9-tile grid and updates the level and count lines.
        levels.getContentView().findViewById(R.id.btn_level_low).performClick();
        frames(100);
        assertEquals(9, grid(screen).getChildCount());
        assertTrue(infoLine(screen, 0).endsWith("初级"));
        assertTrue(infoLine(screen, 2).endsWith("9"));
    }
}
