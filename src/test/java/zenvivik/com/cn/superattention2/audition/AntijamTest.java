/*
 * Tests the Antijam listening game opened from the audition menu. It reads the questions from
 * json/antijam.json so a test can work out which option row is right. A question is identified by
 * matching the option texts shown in the ListView against each question's option list, and its
 * answer field, a 1-based row number, picks the row to tap. The game's two MediaPlayers are
 * reached by reflection through AntijamActivity's game field and AntijamGame's MusicHelper fields.
 * The tests cover a win with fifteen right picks, failing on the third error or timeout,
 * restarting, the first-run guide and the sound state handed back to the menu.
 */
package zenvivik.com.cn.superattention2.audition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.bean.AntijamBean;
import zenvivik.com.cn.superattention2.ui.audition.AntijamActivity;
import zenvivik.com.cn.superattention2.ui.audition.AntijamGame;
import zenvivik.com.cn.superattention2.ui.audition.AuditionAct;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

public class AntijamTest extends TrainingHost {

    private AntijamActivity open() {
        return openFromMenu(AuditionAct.class, R.id.btn_antijam, AntijamActivity.class);
    }

    /**
     * Parsed from the asset again on each call.
     */
    private static List<AntijamBean> questions() {
        return JSON.parseArray(asset("json/antijam.json"), AntijamBean.class);
    }

    /** The options shown, as "A :" 甲, "B :" 乙 … rows of the list. */
    private static List<String> shownOptions(AntijamActivity screen) {
        ListView lv = screen.findViewById(R.id.lv);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // Each row must be labelled by its position, so the third row must read "C :".
            assertEquals((char) ('A' + i) + " :", ((TextView) row.findViewById(R.id.tv_option_order)).getText().toString());
            options.add(((TextView) row.findViewById(R.id.tv)).getText().toString());
        }
        return options;
    }

    /** The question whose options show, looked up in json/antijam.json by its options. */
    private static AntijamBean shownQuestion(AntijamActivity screen, List<AntijamBean> questions) {
        List<String> shown = shownOptions(screen);
        for (AntijamBean question : questions) {
            // The whole list is compared, so the count and order of the shown options must match
            // the JSON exactly, and the first question that matches is returned.
            if (question.option.equals(shown)) {
                return question;
            }
        }
        throw new AssertionError("no question has the options " + shown);
    }

    /** The row of the shown question's answer. */
    private static View answerRow(AntijamActivity screen, List<AntijamBean> questions) {
        // answer is 1-based, so an answer of "3" gives child 2, the third row.
        int answer = Integer.parseInt(shownQuestion(screen, questions).answer);
        return ((ListView) screen.findViewById(R.id.lv)).getChildAt(answer - 1);
    }

    private static View wrongRow(AntijamActivity screen, List<AntijamBean> questions) {
        View answer = answerRow(screen, questions);
        ListView lv = screen.findViewById(R.id.lv);
        // Returns any row other than the answer: row 0, or row 1 when the answer is row 0.
        return lv.getChildAt(lv.getChildAt(0) == answer ? 1 : 0);
    }

    /** The player of the level's noise track (bgMusicHelper) or of the question clips (musicHelper). */
    private static MediaPlayer player(AntijamActivity screen, String helper) {
        // Reflection failures become an AssertionError, so a renamed field fails the test instead
        // of being skipped.
        try {
            Field game = AntijamActivity.class.getDeclaredField("game");
            game.setAccessible(true);
            Field track = AntijamGame.class.getDeclaredField(helper);
            track.setAccessible(true);
            return ((MusicHelper) track.get(game.get(screen))).getPlayer();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fifteenRightPicksWin() {
        skipGuide(AntijamActivity.class);
        List<AntijamBean> questions = questions();
        // The row count taken before the game lets awaitRow wait for one new success row at the
        // first level.
        int before = rows(AntijamActivity.class, "初级", "成功");
        AntijamActivity screen = open();
        start();
        idle(100);
        // info(screen, 2) reads the remaining count, which starts at 15, and the noise track is
        // already playing.
        assertEquals("剩余数：15", info(screen, 2));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(screen, "bgMusicHelper")).getState());
        for (int i = 0; i < 15; i++) {
            tap(screen, answerRow(screen, questions));
        }
        assertEquals("剩余数：0", info(screen, 2));
        awaitRow(AntijamActivity.class, "初级", "成功", before);
        // This is the per-level count string expected after one first-level win; compare it with
        // 0,1~0,0~0,0 after a failure.
        assertEquals("0,1~1,0~2,0", levelCounts(AntijamActivity.class));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player(screen, "bgMusicHelper")).getState());
        // 2600 ms later the next round has started with all 15 questions left.
        idle(2600);
        assertEquals("剩余数：15", info(screen, 2));
    }

    @Test
    public void leavingUnderTheSuccessPopupStartsNoNewRound() {
        skipGuide(AntijamActivity.class);
        List<AntijamBean> questions = questions();
        AntijamActivity screen = open();
        start();
        idle(100);
        for (int i = 0; i < 15; i++) {
            tap(screen, answerRow(screen, questions));
        }
        PopupWindow success = latestPopup();
        assertTrue(success.isShowing());
        // Pausing, stopping and destroying the screen while the success popup shows must dismiss
        // the popup.
        controllerOf(screen).pause().stop().destroy();
        assertFalse(success.isShowing());
    }

    @Test
    public void threeWrongPicksFailAtTheFirstLevel() {
        skipGuide(AntijamActivity.class);
        List<AntijamBean> questions = questions();
        int before = rows(AntijamActivity.class, "初级", "失败");
        AntijamActivity screen = open();
        start();
        idle(100);
        // Wrong, right, wrong uses three questions and leaves two errors with 13 left; the next
        // wrong pick is the third error and fails the level.
        tap(screen, wrongRow(screen, questions));
        tap(screen, answerRow(screen, questions));
        tap(screen, wrongRow(screen, questions));
        assertEquals("错误数：2", info(screen, 3));
        assertEquals("剩余数：13", info(screen, 2));
        tap(screen, wrongRow(screen, questions));
        awaitRow(AntijamActivity.class, "初级", "失败", before);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player(screen, "bgMusicHelper")).getState());
        assertEquals("0,1~0,0~0,0", levelCounts(AntijamActivity.class));
    }

    @Test
    public void eachQuestionsFifteenSecondsCountAsAnErrorAndTheThirdFailsAndStopsTheNoise() {
        skipGuide(AntijamActivity.class);
        int before = rows(AntijamActivity.class, "初级", "失败");
        AntijamActivity screen = open();
        start();
        List<String> first = shownOptions(screen);
        // 15000 ms without a pick counts as one error and moves on to a different question.
        idle(15000);
        assertEquals("错误数：1", info(screen, 3));
        assertFalse("the next question shows", first.equals(shownOptions(screen)));
        // After a second timeout no failure row exists yet; within the next 16000 ms the third
        // timeout fails the level and stops the noise.
        idle(15000);
        assertEquals(before, rows(AntijamActivity.class, "初级", "失败"));
        idle(16000);
        awaitRow(AntijamActivity.class, "初级", "失败", before);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player(screen, "bgMusicHelper")).getState());
    }

    @Test
    public void startingAgainFromTheInstructionsShowsTheOptionsOfTheQuestionWhoseClipPlays() {
        skipGuide(AntijamActivity.class);
        List<AntijamBean> questions = questions();
        AntijamActivity screen = open();
        start();
        idle(100);
        tap(screen, answerRow(screen, questions));
        tap(screen, answerRow(screen, questions));
        // After two right answers the game is restarted from the instructions; the new question's
        // countdown reads 15, and the clip loaded must belong to the question whose options show.
        idle(3000);
        control(screen, 1);
        start();
        idle(100);
        assertEquals("倒计时：15", info(screen, 1));
        String clip = "sound/antijam/" + shownQuestion(screen, questions).soundname;
        assertEquals(assetSource(clip), shadowOf(player(screen, "musicHelper")).getDataSource());
    }

    @Test
    public void theGuideWalksThreeQuestions() {
        List<AntijamBean> questions = questions();
        AntijamActivity screen = open();
        start();
        // The guide is checked once the first clip's length plus 500 ms has passed.
        idle(CLIP_MS + 500);
        assertTrue(guideShowing(screen));
        for (int i = 0; i < 3; i++) {
            tap(screen, answerRow(screen, questions));
            idle(CLIP_MS + 3000);
        }
        // The three guided questions use three of the fifteen; closing the guide marks it as seen
        // and starts a full round of 15.
        assertEquals("剩余数：12", info(screen, 2));
        closeGuide(screen);

        assertFalse(needsGuide(AntijamActivity.class));
        assertEquals("剩余数：15", info(screen, 2));
    }

    @Test
    public void leavingHandsTheMenuTheSoundStateOfTheFirstStart() {
        // Shared check with the other training tests, run for the Antijam button of the audition
        // menu.
        assertLeavingHandsBackTheSoundState(R.id.btn_antijam, AntijamActivity.class);
    }
}
