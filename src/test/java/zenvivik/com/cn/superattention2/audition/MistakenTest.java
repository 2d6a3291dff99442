/*
 * Robolectric tests of the MistakenActivity listening training, opened from the audition menu.
 * Each test presses the intro's start button and lets the clip time pass with idle. It then finds
 * which item of json/mistaken.json the grid shows and taps cells by the 1-based numbers in that
 * item's title. Results are read from the info rows, the statistics table (rows, awaitRow) and the
 * saved win counts (levelCounts). tapCell and wrongCell both depend on shown matching the grid's
 * text against the data, so a grid that matches no item fails the test.
 */
package zenvivik.com.cn.superattention2.audition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.bean.MistakenBean;
import zenvivik.com.cn.superattention2.ui.audition.AuditionAct;
import zenvivik.com.cn.superattention2.ui.audition.MistakenActivity;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;

public class MistakenTest extends TrainingHost {

    /**
     * Goes through the audition menu's button and returns only once the intro popup shows, so
     * start() can press it straight away.
     */
    private MistakenActivity open() {
        return openFromMenu(AuditionAct.class, R.id.btn_mistaken, MistakenActivity.class);
    }

    /** The item of json/mistaken.json the grid shows: its title holds the cells the clip leaves out. */
    private static MistakenBean.AuditionItem shown(MistakenActivity screen) {
        // Joins the cells' texts in grid order; an item matches only if its text equals this whole
        // string.
        GridView gv = screen.findViewById(R.id.gv);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < gv.getChildCount(); i++) {
            text.append(((TextView) gv.getChildAt(i)).getText());
        }
        MistakenBean bean = asset("json/mistaken.json", MistakenBean.class);
        // Copies level_01 into a new list so adding the other levels leaves the parsed bean's list
        // untouched; all three levels are searched because the screen may be on any of them.
        List<MistakenBean.AuditionItem> items = new ArrayList<>(bean.level_01);
        items.addAll(bean.level_02);
        items.addAll(bean.level_03);
        for (MistakenBean.AuditionItem item : items) {
            // contentEquals compares the String with the builder's characters directly; the first
            // item in level order that matches is returned.
            if (item.text.contentEquals(text)) {
                return item;
            }
        }
        throw new AssertionError("the grid shows no item of the data: " + text);
    }

    private static void tapCell(MistakenActivity screen, int number) {
        // Title numbers start at 1 and grid children at 0, so number 3 taps child 2.
        tap(screen, ((GridView) screen.findViewById(R.id.gv)).getChildAt(number - 1));
    }

    /**
     * Returns the skip-th (counting from 0) number, upward from 1, that the title does not list.
     * With a title of "2" and "4": skip 0 gives 1, skip 1 gives 3, skip 2 gives 5.
     */
    private static int wrongCell(MistakenBean.AuditionItem item, int skip) {
        for (int n = 1; ; n++) {
            if (!item.title.contains("" + n) && skip-- == 0) {
                return n;
            }
        }
    }

    @Test
    public void findingTheUnsaidCharactersAfterTheClipWins() {
        skipGuide(MistakenActivity.class);
        // Counted before opening, so awaitRow can wait for exactly one more success row.
        int before = rows(MistakenActivity.class, "初级", "成功");
        MistakenActivity screen = open();
        start();
        // One second after the clip ends the countdown reads 4, one below the 5 a fresh round
        // shows.
        idle(CLIP_MS + 1000);
        assertEquals("倒计时：4", info(screen, 1));

        MistakenBean.AuditionItem item = shown(screen);
        // Tapping every number in the title finds all the left-out cells, so the remaining count
        // drops to 0.
        for (String number : item.title) {
            tapCell(screen, Integer.parseInt(number));
        }
        assertEquals("剩余数：0", info(screen, 2));
        awaitRow(MistakenActivity.class, "初级", "成功", before);
        // The first win at a level counts 1.
        assertEquals("0,1~1,0~2,0", levelCounts(MistakenActivity.class));
        // The success popup closes itself and a new round begins.
        idle(2600);
        // The new round's remaining count equals the title size of the item the grid now shows.
        assertEquals("剩余数：" + shown(screen).title.size(), info(screen, 2));
    }

    @Test
    public void theTimeAfterTheClipOrThreeWrongTapsFail() {
        skipGuide(MistakenActivity.class);
        int before = rows(MistakenActivity.class, "初级", "失败");
        MistakenActivity screen = open();
        start();
        // 4.5 s after the clip no failure row exists yet; one more second ends the time and the
        // row appears.
        idle(CLIP_MS + 4500);
        assertEquals(before, rows(MistakenActivity.class, "初级", "失败"));
        idle(1000);
        awaitRow(MistakenActivity.class, "初级", "失败", before);

        // Restart (control row 0) begins a new round, and its clip is waited out before any tap.
        control(screen, 0);
        idle(CLIP_MS);
        MistakenBean.AuditionItem item = shown(screen);
        // Three different wrong cells: the error line shows 2 after the first two, and the third
        // writes a second failure row.
        tapCell(screen, wrongCell(item, 0));
        tapCell(screen, wrongCell(item, 1));
        assertEquals("错误数：2", info(screen, 3));
        tapCell(screen, wrongCell(item, 2));
        awaitRow(MistakenActivity.class, "初级", "失败", before + 1);
        // Win counts still read as levelCounts' default string, so failures add no win.
        assertEquals("0,1~0,0~0,0", levelCounts(MistakenActivity.class));
    }

    @Test
    public void theGuideStartsWhenTheClipEndsAndLeadsToTheFirstAnswer() {
        MistakenActivity screen = open();
        start();
        // Halfway through the clip the guide is hidden; it shows only once the clip has ended.
        idle(CLIP_MS / 2);
        assertFalse(guideShowing(screen));
        idle(CLIP_MS);
        assertTrue(guideShowing(screen));

        MistakenBean.AuditionItem item = shown(screen);
        GridView gv = screen.findViewById(R.id.gv);
        int first = Integer.parseInt(item.title.get(0));
        tapCell(screen, first);
        // A right tap disables the tapped cell.
        assertFalse(gv.getChildAt(first - 1).isEnabled());
        closeGuide(screen);

        // After the guide closes it is no longer needed, and a fresh round shows its full
        // remaining count.
        assertFalse(needsGuide(MistakenActivity.class));
        assertEquals("剩余数：" + shown(screen).title.size(), info(screen, 2));
    }

    @Test
    public void leavingHandsTheMenuTheSoundStateOfTheFirstStart() {
        assertLeavingHandsBackTheSoundState(R.id.btn_mistaken, MistakenActivity.class);
    }

    @Test
    public void controlRowsRestartShowTheInstructionsPickALevelAndShowStatistics() {
        skipGuide(MistakenActivity.class);
        // Saved counts of "0,5~1,1~2,0" make the screen open at the middle level, as the level
        // line confirms.
        SPUtils.getInstance().put("MistakenActivity_level_succeed_times", "0,5~1,1~2,0");
        MistakenActivity screen = open();
        assertEquals("级    别：中级", info(screen, 0));
        start();
        idle(CLIP_MS);
        MistakenBean.AuditionItem item = shown(screen);
        tapCell(screen, Integer.parseInt(item.title.get(0)));
        assertEquals("剩余数：" + (item.title.size() - 1), info(screen, 2));

        // Restart brings back the full remaining count and a countdown of 5.
        control(screen, 0);
        assertEquals("剩余数：" + shown(screen).title.size(), info(screen, 2));
        assertEquals("倒计时：5", info(screen, 1));

        idle(CLIP_MS + 1000);
        // With the instructions open mid-round, 6 s later no failure row has been added at this
        // level.
        control(screen, 1);
        assertTrue(intro().isShowing());
        int failed = rows(MistakenActivity.class, "中级", "失败");
        idle(6000);
        assertEquals("the instructions stop the round", failed, rows(MistakenActivity.class, "中级", "失败"));
        start();

        control(screen, 2);
        // Choosing the low level shows 初级 and a six-column grid.
        shownPopup().findViewById(R.id.btn_level_low).performClick();
        idle(0);
        assertEquals("级    别：初级", info(screen, 0));
        assertEquals(6, ((GridView) screen.findViewById(R.id.gv)).getNumColumns());

        control(screen, 3);
        StatisticsListView statistics = (StatisticsListView) shownPopup();
        // The statistics popup's start button begins a new round, resetting the countdown to 5.
        statistics.tv_start.performClick();
        idle(0);
        assertEquals("倒计时：5", info(screen, 1));
    }
}
