/*
 * Robolectric tests of the number-search game on an 11 by 11 grid of numbered cells in the gv
 * GridView. Cells are indexed row by row, so cell c is in row c / 11 and column c % 11, and the
 * cell below it is c + 11. The helpers that find digits, side-by-side pairs and column triples all
 * rely on that indexing. Every tap goes through tapCell, which advances 200 units before the test
 * reads the grid. The tests check the low level's eights, the middle level's pairs of ten, the
 * high level's column triples of fifteen, the timeout, a refused mixed triple, and the guide.
 */
package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.visual.FindNumActivity;

public class FindNumTest extends GameScreenHost {
    /**
     * Cells per row and per column; cellsWith and the pair and triple searches assume a full SIDE
     * by SIDE grid.
     */
    private static final int SIDE = 11;

    private static GridView grid(FindNumActivity screen) {
        return screen.findViewById(R.id.gv);
    }

    private static int number(FindNumActivity screen, int cell) {
        // A cell whose text is not an int throws NumberFormatException.
        return Integer.parseInt(((TextView) grid(screen).getChildAt(cell)).getText().toString());
    }

    private static List<Integer> cellsWith(FindNumActivity screen, int number) {
        List<Integer> cells = new ArrayList<>();
        for (int cell = 0; cell < SIDE * SIDE; cell++) {
            if (number(screen, cell) == number) {
                cells.add(cell);
            }
        }
        return cells;
    }

    /** A tap on a cell; the grid answers once the pressed state has shown. */
    private static void tapCell(FindNumActivity screen, int cell) {
        tapView(screen, grid(screen).getChildAt(cell));
        frames(200);
    }

    private static boolean hidden(FindNumActivity screen, int cell) {
        // Only INVISIBLE counts as hidden; a GONE cell would not.
        return grid(screen).getChildAt(cell).getVisibility() == View.INVISIBLE;
    }

    @Test
    public void tappingEveryEightWinsAndAnotherDigitCountsAnError() {
        skipGuide(FindNumActivity.class);
        FindNumActivity screen = openFromMenu(R.id.btn_find_num, FindNumActivity.class);
        pressStart();
        List<Integer> eights = cellsWith(screen, 8);
        // The low level deals exactly 18 eights among the 121 cells.
        assertEquals(18, eights.size());
        assertEquals(SIDE * SIDE, grid(screen).getChildCount());

        // A 3 is a wrong digit, so the error count on the fourth info line becomes 1.
        tapCell(screen, cellsWith(screen, 3).get(0));
        assertTrue(infoLine(screen, 3).endsWith("：1"));
        for (int i = 0; i < eights.size(); i++) {
            tapCell(screen, eights.get(i));
            assertTrue(hidden(screen, eights.get(i)));
            // The count falls by one per eight: it reads 17 after the first (i = 0) and 0 after
            // the last (i = 17).
            assertTrue(infoLine(screen, 2).endsWith("：" + (17 - i)));
        }
        assertTrue(latestPopup().isShowing());
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(FindNumActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(FindNumActivity.class));
    }

    @Test
    public void runningOutOfTimeFails() {
        skipGuide(FindNumActivity.class);
        FindNumActivity screen = openFromMenu(R.id.btn_find_num, FindNumActivity.class);
        pressStart();
        tapCell(screen, cellsWith(screen, 8).get(0));
        // After one found eight, 17500 units leave no statistics row; 1000 more end the round.
        frames(17500);
        assertEquals(Collections.emptyList(), statisticsRows(FindNumActivity.class, 0));
        frames(1000);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(FindNumActivity.class, 1));
        int eight = cellsWith(screen, 8).get(1);
        tapCell(screen, eight);
        // After the loss, a tap leaves the second eight visible.
        assertFalse(hidden(screen, eight));
    }

    /** Two side by side cells, the first one of a row's left part, whose digits do or do not sum to ten. */
    private static int[] pair(FindNumActivity screen, boolean ten) {
        for (int cell = 0; cell < SIDE * SIDE; cell++) {
            // The check cell % SIDE < SIDE - 1 keeps the right neighbour on the same row. For
            // example, cell 10 ends row 0 and cell 11 starts row 1, so (10, 11) is skipped.
            if (cell % SIDE < SIDE - 1 && (number(screen, cell) + number(screen, cell + 1) == 10) == ten) {
                return new int[]{cell, cell + 1};
            }
        }
        throw new AssertionError("no pair");
    }

    /** Three cells in a column whose digits do or do not sum to fifteen. */
    private static int[] triple(FindNumActivity screen, boolean fifteen) {
        // The bound SIDE * (SIDE - 2) = 99 stops before row 9, so cell + 2 * SIDE never passes
        // 120.
        for (int cell = 0; cell < SIDE * (SIDE - 2); cell++) {
            int sum = number(screen, cell) + number(screen, cell + SIDE) + number(screen, cell + 2 * SIDE);
            if ((sum == 15) == fifteen) {
                return new int[]{cell, cell + SIDE, cell + 2 * SIDE};
            }
        }
        throw new AssertionError("no triple");
    }

    @Test
    public void theMiddleLevelTakesNeighbourPairsOfTenAndTheHighLevelTriplesOfFifteen() {
        skipGuide(FindNumActivity.class);
        // These stored counts open the middle level, which needs 9 pairs.
        SPUtils.getInstance().put("FindNumActivity_level_succeed_times", "0,5~1,1~2,0");
        FindNumActivity screen = openFromMenu(R.id.btn_find_num, FindNumActivity.class);
        pressStart();
        assertTrue(infoLine(screen, 2).endsWith("：9"));
        for (int cell : pair(screen, false)) {
            tapCell(screen, cell);
        }
        assertTrue(infoLine(screen, 3).endsWith("：1"));
        int[] ten = pair(screen, true);
        for (int cell : ten) {
            tapCell(screen, cell);
        }
        assertTrue(hidden(screen, ten[0]) && hidden(screen, ten[1]));
        // A pair of ten hides both cells and lowers the count from 9 to 8.
        assertTrue(infoLine(screen, 2).endsWith("：8"));

        // Five middle wins and one high win open the high level, which needs 6 triples.
        SPUtils.getInstance().put("FindNumActivity_level_succeed_times", "0,5~1,5~2,1");
        screen = openFromMenu(R.id.btn_find_num, FindNumActivity.class);
        pressStart();
        assertTrue(infoLine(screen, 2).endsWith("：6"));
        for (int cell : triple(screen, false)) {
            tapCell(screen, cell);
        }
        assertTrue(infoLine(screen, 3).endsWith("：1"));
        int[] fifteen = triple(screen, true);
        for (int cell : fifteen) {
            tapCell(screen, cell);
        }
        assertTrue(hidden(screen, fifteen[0]) && hidden(screen, fifteen[1]) && hidden(screen, fifteen[2]));
        assertTrue(infoLine(screen, 2).endsWith("：5"));
    }

    /**
     * Two side by side cells and a far one summing to fifteen; the game keeps the taps in a hash
     * map, which lists cell n in slot n % 16, so the far cell comes last.
     */
    private static int[] pairAndFarCell(FindNumActivity screen) {
        // cell stops at 119, so cell + 1 is always a valid index.
        for (int cell = 0; cell < SIDE * SIDE - 1; cell++) {
            for (int far = 0; far < SIDE * SIDE; far++) {
                int toFirst = Math.abs(far - cell);
                int toSecond = Math.abs(far - cell - 1);
                // The far cell must not sit next to, above or below either tapped cell. For
                // example, cells 0 and 1 with far = 12 are rejected, since far - cell - 1 = 11 =
                // SIDE.
                if (cell % SIDE < SIDE - 1 && toFirst > 1 && toSecond > 1 && toFirst != SIDE && toSecond != SIDE
                        && far % 16 > cell % 16 && far % 16 > (cell + 1) % 16
                        && number(screen, cell) + number(screen, cell + 1) + number(screen, far) == 15) {
                    return new int[]{cell, cell + 1, far};
                }
            }
        }
        throw new AssertionError("no such cells");
    }

    @Test
    public void theHighLevelRefusesTwoNeighboursWithAFarThirdCell() {
        skipGuide(FindNumActivity.class);
        SPUtils.getInstance().put("FindNumActivity_level_succeed_times", "0,5~1,5~2,1");
        FindNumActivity screen = openFromMenu(R.id.btn_find_num, FindNumActivity.class);
        pressStart();
        int[] cells = pairAndFarCell(screen);
        for (int cell : cells) {
            tapCell(screen, cell);
        }
        // The mixed triple is refused: the cells stay shown, the count stays 6, and one error is
        // counted.
        assertFalse(hidden(screen, cells[0]) || hidden(screen, cells[2]));
        assertTrue(infoLine(screen, 2).endsWith("：6"));
        assertTrue(infoLine(screen, 3).endsWith("：1"));
    }

    @Test
    public void guideShowsThreeEights() {
        FindNumActivity screen = openFromMenu(R.id.btn_find_num, FindNumActivity.class);
        pressStart();
        waitForGuide(screen);
        // the first step explains the task: a tap anywhere goes on
        View guider = screen.findViewById(R.id.guider);
        tapView(screen, guider);
        frames(100);
        List<Integer> eights = cellsWith(screen, 8);
        for (int step = 0; step < 3; step++) {
            // the finger travels to the next eight
            frames(3000);
            // The indicator's touch bounds are relative to the guider, so the guider's window
            // position is added.
            RectF finger = ((Indicator) shown(screen, "guideIndicator")).getTouchBounds();
            int[] at = new int[2];
            guider.getLocationInWindow(at);
            tap(screen, at[0] + finger.centerX(), at[1] + finger.centerY());
            frames(200);
            assertTrue(hidden(screen, eights.get(step)));
            // Each guided eight counts, leaving 17, 16 and then 15.
            assertTrue(infoLine(screen, 2).endsWith("：" + (17 - step)));
        }
        frames(600);
        tapIKnow(screen);
        // Dismissing the guide resets the round: 18 eights, a count of 18, and the first guided
        // cell shown again.
        frames(100);
        assertTrue(infoLine(screen, 2).endsWith("：18"));
        assertEquals(18, cellsWith(screen, 8).size());
        assertFalse(hidden(screen, eights.get(0)));
    }
}
