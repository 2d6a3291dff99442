/*
 * Robolectric tests of the PasswordCrackActivity training, opened from the combined menu. Grid 0
 * is a key of symbol cells that carry text, and grid 1 is a cipher row of symbol cells. In each
 * round the player taps, for each cipher cell in order, the key cell showing the same symbol, and
 * that cell's text is written into the cipher cell. Symbols are compared by the resource id
 * Robolectric records for each cell's bottom drawable. The tests cover a win at the low level, the
 * 50 s failure, the guide's first three steps and the four control rows.
 */
package zenvivik.com.cn.superattention2.colligate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.audition.TrainingHost;
import zenvivik.com.cn.superattention2.ui.colligate.ColligateAct;
import zenvivik.com.cn.superattention2.ui.colligate.PasswordCrackActivity;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;

public class PasswordCrackTest extends TrainingHost {

    private PasswordCrackActivity open() {
        return openFromMenu(ColligateAct.class, R.id.btn_password_cracking, PasswordCrackActivity.class);
    }

    /** The symbol key (index 0) or the cipher row (index 1). */
    private static GridView grid(PasswordCrackActivity screen, int index) {
        return (GridView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.leftContent)).getChildAt(0)).getChildAt(index);
    }

    private static TextView cell(GridView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.tv_stability);
    }

    /** The picture a cell shows. */
    private static int symbol(TextView cell) {
        // getCompoundDrawables()[3] is the bottom drawable; two cells match when their pictures
        // come from the same resource id.
        return shadowOf(cell.getCompoundDrawables()[3]).getCreatedFromResId();
    }

    /** The key cell showing the same symbol as cipher cell i. */
    private static TextView key(PasswordCrackActivity screen, int i) {
        GridView key = grid(screen, 0);
        // Reads the symbol of cipher cell i and returns the first key cell with the same symbol.
        int wanted = symbol(cell(grid(screen, 1), i));
        for (int k = 0; k < key.getChildCount(); k++) {
            if (symbol(cell(key, k)) == wanted) {
                return cell(key, k);
            }
        }
        throw new AssertionError("no key cell shows the symbol of cipher cell " + i);
    }

    private static TextView wrongKey(PasswordCrackActivity screen) {
        GridView key = grid(screen, 0);
        // Any key cell that is not the right one for cipher cell 0: cell 1 if cell 0 is that key,
        // otherwise cell 0. The == check works because key returns the grid's own view.
        return cell(key, cell(key, 0) == key(screen, 0) ? 1 : 0);
    }

    @Test
    public void tappingTheKeyInTheCiphersOrderRevealsItAndWins() {
        skipGuide(PasswordCrackActivity.class);
        int before = rows(PasswordCrackActivity.class, "初级", "成功");
        PasswordCrackActivity screen = open();
        start();
        GridView cipher = grid(screen, 1);
        // At the low level the cipher row has 16 cells.
        assertEquals(16, cipher.getChildCount());
        tap(screen, wrongKey(screen));
        assertEquals("错误数：1", info(screen, 3));

        // Restart clears the error count, and the next wrong tap counts from 0 again.
        control(screen, 0);
        assertEquals("错误数：0", info(screen, 3));
        tap(screen, wrongKey(screen));
        assertEquals("a new round counts its errors from 0", "错误数：1", info(screen, 3));
        for (int i = 0; i < 16; i++) {
            TextView key = key(screen, i);
            tap(screen, key);
            // A right tap copies the key cell's text into the cipher cell.
            assertEquals(key.getText().toString(), cell(cipher, i).getText().toString());
        }
        assertEquals("剩余数：0", info(screen, 2));
        awaitRow(PasswordCrackActivity.class, "初级", "成功", before);
        assertEquals("0,1~1,0~2,0", levelCounts(PasswordCrackActivity.class));
    }

    @Test
    public void fiftySecondsFail() {
        skipGuide(PasswordCrackActivity.class);
        int before = rows(PasswordCrackActivity.class, "初级", "失败");
        PasswordCrackActivity screen = open();
        start();
        tap(screen, key(screen, 0));
        // 49 s after start the countdown reads 1 and no failure row exists; the 50th second writes
        // one.
        idle(49000);
        assertEquals("倒计时：1", info(screen, 1));
        assertEquals(before, rows(PasswordCrackActivity.class, "初级", "失败"));
        idle(1000);
        awaitRow(PasswordCrackActivity.class, "初级", "失败", before);
        assertEquals("0,1~0,0~0,0", levelCounts(PasswordCrackActivity.class));
    }

    @Test
    public void theGuideShowsTheFirstSymbols() {
        PasswordCrackActivity screen = open();
        start();
        idle(500);
        assertTrue(guideShowing(screen));
        GridView cipher = grid(screen, 1);
        for (int i = 0; i < 3; i++) {
            TextView key = key(screen, i);
            tap(screen, key);
            assertEquals(key.getText().toString(), cell(cipher, i).getText().toString());
            idle(3000);
        }
        closeGuide(screen);

        assertFalse(needsGuide(PasswordCrackActivity.class));
        assertEquals("剩余数：16", info(screen, 2));
        // The round that follows the guide has all 16 cells left, and the first cipher cell shows
        // a blank " ".
        assertEquals(" ", cell(grid(screen, 1), 0).getText().toString());
    }

    @Test
    public void controlRowsRestartShowTheInstructionsPickALevelThatTheLevelLineShowsAndShowStatistics() {
        skipGuide(PasswordCrackActivity.class);
        // Saved counts of "0,5~1,1~2,0" open the screen at the middle level, whose cipher row has
        // 20 cells.
        SPUtils.getInstance().put("PasswordCrackActivity_level_succeed_times", "0,5~1,1~2,0");
        PasswordCrackActivity screen = open();
        assertEquals("级    别：中级", info(screen, 0));
        start();
        assertEquals(20, grid(screen, 1).getChildCount());

        control(screen, 2);
        // Choosing the low level shows 初级 and brings the cipher row back to 16 cells.
        shownPopup().findViewById(R.id.btn_level_low).performClick();
        idle(0);
        assertEquals("级    别：初级", info(screen, 0));
        assertEquals("剩余数：16", info(screen, 2));
        assertEquals(16, grid(screen, 1).getChildCount());

        tap(screen, key(screen, 0));
        assertEquals("剩余数：15", info(screen, 2));
        // Restart undoes the one revealed cell: 16 remain and cipher cell 0 is blank again.
        control(screen, 0);
        assertEquals("剩余数：16", info(screen, 2));
        assertEquals(" ", cell(grid(screen, 1), 0).getText().toString());

        control(screen, 1);
        assertTrue(intro().isShowing());
        int failed = rows(PasswordCrackActivity.class, "初级", "失败");
        // 51 s, more than the 50 s limit, pass with the instructions open, and still no failure
        // row is added.
        idle(51000);
        assertEquals("the instructions stop the round", failed, rows(PasswordCrackActivity.class, "初级", "失败"));
        start();
        // One second after restarting from the instructions the countdown reads 49.
        idle(1000);
        assertEquals("倒计时：49", info(screen, 1));

        control(screen, 3);
        StatisticsListView statistics = (StatisticsListView) shownPopup();
        // While the statistics popup shows, the countdown stays at 49; the popup's start button
        // begins a new round at 50.
        idle(2000);
        assertEquals("the round stops under the statistics", "倒计时：49", info(screen, 1));
        statistics.tv_start.performClick();
        idle(0);
        assertEquals("倒计时：50", info(screen, 1));
    }
}
