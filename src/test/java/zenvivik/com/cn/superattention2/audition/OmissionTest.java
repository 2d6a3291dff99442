/*
 * Robolectric tests of the OmissionActivity listening training, opened from the audition menu.
 * shown identifies the json/omission.json item by comparing the grid's word list with each item's
 * text list. That item's title lists the 1-based cells whose words must be tapped, and word
 * reaches the tappable view inside such a cell. The tests cover a win with its fading word, wrong
 * taps that only add to the error count until time runs out, the guide's two steps, and a round
 * won before the clip ends. Results are read from the info rows, statistics rows and saved win
 * counts.
 */
package zenvivik.com.cn.superattention2.audition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.bean.OmissionBean;
import zenvivik.com.cn.superattention2.ui.audition.AuditionAct;
import zenvivik.com.cn.superattention2.ui.audition.OmissionActivity;

public class OmissionTest extends TrainingHost {

    private OmissionActivity open() {
        return openFromMenu(AuditionAct.class, R.id.btn_omission, OmissionActivity.class);
    }

    /** The item of json/omission.json the grid shows: its title holds the cells the clip leaves out. */
    private static OmissionBean.AuditionItem shown(OmissionActivity screen) {
        List<String> words = new ArrayList<>();
        GridView gv = screen.findViewById(R.id.gv);
        for (int i = 0; i < gv.getChildCount(); i++) {
            // Each cell holds a tv view; the list of their texts, in grid order, must equal an
            // item's text list.
            words.add(((TextView) gv.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        OmissionBean bean = asset("json/omission.json", OmissionBean.class);
        List<OmissionBean.AuditionItem> items = new ArrayList<>(bean.level_01);
        items.addAll(bean.level_02);
        items.addAll(bean.level_03);
        for (OmissionBean.AuditionItem item : items) {
            // List equality needs the same words in the same order and the same count.
            if (item.text.equals(words)) {
                return item;
            }
        }
        throw new AssertionError("the grid shows no item of the data: " + words);
    }

    private static View word(OmissionActivity screen, int number) {
        // Taps go to the cell's first child, not the cell itself; number is 1-based like the
        // title's entries.
        return ((ViewGroup) ((GridView) screen.findViewById(R.id.gv)).getChildAt(number - 1)).getChildAt(0);
    }

    @Test
    public void tappingTheMissingWordsAfterTheClipWins() {
        skipGuide(OmissionActivity.class);
        int before = rows(OmissionActivity.class, "初级", "成功");
        OmissionActivity screen = open();
        start();
        idle(CLIP_MS);

        OmissionBean.AuditionItem item = shown(screen);
        View first = word(screen, Integer.parseInt(item.title.get(0)));
        tap(screen, first);
        // 1.1 s after a right tap, its word has faded to alpha 0.
        idle(1100);
        assertEquals("a right word explodes", 0f, first.getAlpha(), 0f);
        // subList(1, …) skips the first answer, which was already tapped.
        for (String number : item.title.subList(1, item.title.size())) {
            tap(screen, word(screen, Integer.parseInt(number)));
        }
        assertEquals("剩余数：0", info(screen, 2));
        idle(700);
        awaitRow(OmissionActivity.class, "初级", "成功", before);
        assertEquals("0,1~1,0~2,0", levelCounts(OmissionActivity.class));
        idle(2600);
        assertEquals("剩余数：" + shown(screen).title.size(), info(screen, 2));
    }

    @Test
    public void wrongTapsOnlyCountAndTheTimeFails() {
        skipGuide(OmissionActivity.class);
        int before = rows(OmissionActivity.class, "初级", "失败");
        OmissionActivity screen = open();
        start();
        idle(CLIP_MS);
        OmissionBean.AuditionItem item = shown(screen);
        // Taps the first four cell numbers the title does not list; wrong only grows on those,
        // while number moves past the right cells.
        for (int number = 1, wrong = 0; wrong < 4; number++) {
            if (!item.title.contains("" + number)) {
                tap(screen, word(screen, number));
                wrong++;
            }
        }
        // Four wrong taps only raise the error count: no failure row is written until 5 more
        // seconds pass.
        assertEquals("错误数：4", info(screen, 3));
        assertEquals(before, rows(OmissionActivity.class, "初级", "失败"));
        idle(5000);
        awaitRow(OmissionActivity.class, "初级", "失败", before);
        assertEquals("0,1~0,0~0,0", levelCounts(OmissionActivity.class));
    }

    @Test
    public void theGuideLeadsToTwoAnswersAfterTheClip() {
        OmissionActivity screen = open();
        start();
        idle(CLIP_MS / 2);
        assertFalse(guideShowing(screen));
        idle(CLIP_MS);
        assertTrue(guideShowing(screen));

        OmissionBean.AuditionItem item = shown(screen);
        View first = word(screen, Integer.parseInt(item.title.get(0)));
        View second = word(screen, Integer.parseInt(item.title.get(1)));
        tap(screen, first);
        // The second answer is tapped 3 s after the first while the guide is still up; together
        // they lower the remaining count by 2.
        idle(3000);
        tap(screen, second);
        assertEquals("剩余数：" + (item.title.size() - 2), info(screen, 2));
        closeGuide(screen);

        assertFalse(needsGuide(OmissionActivity.class));
        assertEquals("剩余数：" + shown(screen).title.size(), info(screen, 2));
    }

    @Test
    public void aRoundWonBeforeTheClipEndsCountsNoTimeAndLeavingUnderItsSuccessPopupStartsNoRound() {
        skipGuide(OmissionActivity.class);
        OmissionActivity screen = open();
        start();
        // performClick skips the touch path and the waits in tap, so every answer is given while
        // the clip is still playing.
        for (String number : shown(screen).title) {
            word(screen, Integer.parseInt(number)).performClick();
        }
        idle(CLIP_MS + 2000);
        // Two seconds after the clip the countdown still reads 5, so a round won before the clip
        // ends never starts its time.
        assertEquals("倒计时：5", info(screen, 1));
        PopupWindow success = latestPopup();
        assertTrue(success.isShowing());
        // Pausing, stopping and destroying the screen while the success popup shows closes that
        // popup.
        controllerOf(screen).pause().stop().destroy();
        assertFalse(success.isShowing());
    }

    @Test
    public void leavingHandsTheMenuTheSoundStateOfTheFirstStart() {
        assertLeavingHandsBackTheSoundState(R.id.btn_omission, OmissionActivity.class);
    }
}
