/*
 * Robolectric tests for the attention test screen, reached from the home screen through
 * HomeHost.openAttentionTest and started from its intro popup. HomeHost finds board cells by their
 * number text. The info lines are read by position: 0 is the clock, 1 the remaining count, 2 the
 * error count. The tests cover a win, failure after ten errors, failure at the 270 s limit, and
 * the restart, instruction and statistics rows. They also drive the first-run guide overlay with
 * synthetic touch events and check that leaving under the success popup keeps the round won.
 * savedRows reads the saved results through the statistics popup, as a user would see them.
 */
package zenvivik.com.cn.superattention2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.data.AttentionTestResultData;
import zenvivik.com.cn.superattention2.ui.guide.Guider;
import zenvivik.com.cn.superattention2.ui.main.AttentionTestAct;
import zenvivik.com.cn.superattention2.ui.main.AttentionTestGame;

/** The attention test: 81 numbers tapped in order against ten errors and 270 seconds. */
public class AttentionTestTest extends HomeHost {
    private static String latestToast() {
        // Getting the text assumes the toast's view is a TextView. If no toast was shown,
        // getLatestToast returns null and this line throws.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static List<String> savedRows(AttentionTestAct test) {
        tapRow(test, "统        计");
        // awaitAsync lets the app's database threads finish and runs what they posted before the
        // popup's rows are read.
        awaitAsync();
        PopupWindow statistics = latestPopup();
        List<String> rows = statisticsRows(statistics);
        // The popup is dismissed so that it no longer shows once its rows have been read.
        statistics.dismiss();
        return rows;
    }

    @Test
    public void eightyOneNumbersTappedInOrderWinTheRound() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        startFromIntro();
        AttentionTestGame board = board(test);
        Set<String> numbers = new HashSet<>(visibleTexts(board));
        assertEquals(81, board.getChildCount());
        for (int n = 1; n <= 81; n++) {
            assertTrue("number " + n, numbers.contains("" + n));
        }

        TextView one = cell(test, 1);
        tapInOrder(test, 1, 1);
        assertEquals("剩余数：80", infoLines(test).get(1));
        // Within 1100 ms the tapped cell has faded to alpha 0.
        idle(1100);
        assertEquals(0f, one.getAlpha(), 0.01f);
        // Tapping 3 while 2 is next counts as one error.
        cell(test, 3).performClick();
        assertEquals("错误数：1", infoLines(test).get(2));

        tapInOrder(test, 2, 81);
        assertEquals("剩余数：0", infoLines(test).get(1));
        assertNotNull(latestPopup().getContentView().findViewById(R.id.iv_real_smart));
        assertEquals(AttentionTestResultData.results[0], latestToast());
        awaitAsync();
        List<String> rows = savedRows(test);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("1 初级 \\d+ 成功"));
    }

    @Test
    public void tenWrongTapsFailTheRoundAndFreezeTheBoard() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        startFromIntro();
        // Nine errors stay under the limit, so the failure popup with iv_egg has not appeared. The
        // tenth error below brings it up.
        tapWrong(test, 9);
        assertEquals("错误数：9", infoLines(test).get(2));
        assertNull(latestPopup().getContentView().findViewById(R.id.iv_egg));

        tapWrong(test, 1);
        assertNotNull(latestPopup().getContentView().findViewById(R.id.iv_egg));
        // After the failure, tapping the right next number changes nothing: the remaining count
        // stays at 81.
        tapInOrder(test, 1, 1);
        assertEquals("剩余数：81", infoLines(test).get(1));
        awaitAsync();
        idle(2000);
        List<String> rows = savedRows(test);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("1 初级 \\d+ 失败"));
    }

    @Test
    public void timeLimitFailsTheRoundAt270Seconds() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        startFromIntro();
        // At 269.5 s the clock shows 269, the whole seconds passed, and no popup is showing yet.
        idle(269_500);
        assertEquals("时    间：269", infoLines(test).get(0));
        assertFalse(latestPopup().isShowing());

        // One more second, 270.5 s in all, reaches the limit: the clock shows 270 and the failure
        // popup appears.
        idle(1000);
        assertEquals("时    间：270", infoLines(test).get(0));
        assertNotNull(latestPopup().getContentView().findViewById(R.id.iv_egg));
        // Five more seconds leave the clock at 270, so the timer stopped at the failure.
        idle(5000);
        assertEquals("时    间：270", infoLines(test).get(0));
        awaitAsync();
        List<String> rows = savedRows(test);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("1 初级 \\d+ 失败"));
    }

    @Test
    public void controlRowsRestartShowTheInstructionsAndOpenTheStatistics() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        // The intro popup is kept so the test can later check that the instruction row shows this
        // same window again.
        PopupWindow intro = latestPopup();
        startFromIntro();
        idle(3000);
        tapInOrder(test, 1, 5);
        tapWrong(test, 2);

        // Restart zeroes all three info lines and shows cell 1 fully again, although it had faded
        // after its tap.
        tapRow(test, "重新训练");
        assertEquals(Arrays.asList("时    间：0", "剩余数：81", "错误数：0"), infoLines(test));
        assertEquals(1f, cell(test, 1).getAlpha(), 0.01f);

        idle(2000);
        tapRow(test, "训练说明");
        assertTrue(intro.isShowing());
        // While the instructions show, 3000 ms pass but the clock stays at 2, so the round is
        // paused. Starting again resets the clock to 0.
        idle(3000);
        assertEquals("时    间：2", infoLines(test).get(0));
        startFromIntro();
        assertFalse(intro.isShowing());
        assertEquals("时    间：0", infoLines(test).get(0));

        idle(1000);
        tapRow(test, "统        计");
        PopupWindow statistics = latestPopup();
        awaitAsync();
        assertTrue(statistics.isShowing());
        // With the statistics popup open the clock holds at 1. Its start button closes the popup
        // and the clock runs again, reaching 2 after 2000 ms.
        idle(3000);
        assertEquals("时    间：1", infoLines(test).get(0));
        statistics.getContentView().findViewById(R.id.btn_start).performClick();
        assertFalse(statistics.isShowing());
        idle(2000);
        assertEquals("时    间：2", infoLines(test).get(0));
    }

    /**
     * A finger tap on the guide overlay, which lies over the whole screen, at the middle of a view
     * under it: returns whether the overlay kept the tap; if not, the tap reaches the view.
     */
    private static boolean tapThroughGuide(Guider guider, View target) {
        // Converts the target's window position into the overlay's own coordinates. For example,
        // an overlay at (0, 100) and an 80×80 target at (200, 300) give a tap at (240, 240).
        int[] overlay = new int[2];
        int[] at = new int[2];
        guider.getLocationInWindow(overlay);
        target.getLocationInWindow(at);
        boolean kept = tap(guider, at[0] - overlay[0] + target.getWidth() / 2f, at[1] - overlay[1] + target.getHeight() / 2f);
        if (!kept) {
            // The synthetic event went only to the overlay, so a tap the overlay lets through is
            // delivered to the target by hand.
            target.performClick();
        }
        idle(0);
        return kept;
    }

    private static boolean tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        boolean kept = view.dispatchTouchEvent(down);
        // Android sends the rest of a gesture only to a view that took its ACTION_DOWN, so the
        // ACTION_UP, 50 ms later, is sent only in that case.
        if (kept) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle(0);
        return kept;
    }

    @Test
    public void firstRunGuideLeadsThroughOneTwoThreeAndEndsOnItsButton() {
        AttentionTestAct test = openAttentionTest();
        startFromIntro();
        Guider guider = test.findViewById(R.id.guider);
        // One second after the start, the guide overlay is visible.
        idle(1000);
        assertEquals(View.VISIBLE, guider.getVisibility());

        // A tap on 5, which is not next, is kept by the overlay and adds no error.
        assertTrue(tapThroughGuide(guider, cell(test, 5)));
        assertEquals("错误数：0", infoLines(test).get(2));
        for (int n = 1; n <= 3; n++) {
            // The taps on 1, 2 and 3 pass through the overlay, and each lowers the remaining count
            // by one.
            assertFalse("number " + n, tapThroughGuide(guider, cell(test, n)));
            assertEquals("剩余数：" + (81 - n), infoLines(test).get(1));
            idle(4500); // the finger moves on to the next number at 3 ms a dp
        }

        // The tap goes to the overlay's horizontal middle, at a height 48 dp plus half the
        // icon_iknow bitmap's height above the bottom.
        int buttonHeight = BitmapFactory.decodeResource(test.getResources(), R.drawable.icon_iknow).getHeight();
        assertTrue(tap(guider, guider.getWidth() / 2f,
                guider.getHeight() - SizeUtils.dp2px(48) - buttonHeight / 2f));
        idle(1000);
        assertEquals(View.GONE, guider.getVisibility());
        // Closing the guide clears the preference named after the activity class plus
        // "_need_guide", so the guide is not shown again.
        assertFalse(SPUtils.getInstance().getBoolean(AttentionTestAct.class.getName() + "_need_guide", true));
        // The three guided taps are undone: the round restarts with all 81 numbers, and a wrong
        // tap now counts normally.
        assertEquals("剩余数：81", infoLines(test).get(1));
        tapWrong(test, 1);
        assertEquals("错误数：1", infoLines(test).get(2));
    }

    @Test
    public void leavingWithTheSuccessPopupUpDoesNotRestartTheRound() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        startFromIntro();
        tapInOrder(test, 1, 81);
        assertTrue(latestPopup().isShowing());
        controllerOf(test).pause().stop().destroy();
        assertFalse(latestPopup().isShowing());
        // After pause, stop and destroy, the board's isGameSuccess field, read by reflection, is
        // still true.
        assertTrue((boolean) ReflectionHelpers.getField(board(test), "isGameSuccess"));
    }
}
