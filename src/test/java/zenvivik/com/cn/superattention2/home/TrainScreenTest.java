/*
 * Checks the training screen the games share, mostly through the attention test. It covers the
 * title, info and control rows, the intro, level, success, fail and statistics popups, and how
 * wins are counted per level in a preference string. Control rows are reached by their visible
 * text through tapRow, and each round is started with startFromIntro before any taps. Saved rounds
 * go to the statistical table through DBEngine, and the statistics popup pages those rows for the
 * current game only. The level string holds level,count pairs joined by ~, for example
 * 0,5~1,1~2,0.
 */
package zenvivik.com.cn.superattention2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.bean.StatisticsBean;
import zenvivik.com.cn.superattention2.engine.DBEngine;
import zenvivik.com.cn.superattention2.engine.MySqliteOpenHelper;
import zenvivik.com.cn.superattention2.ui.main.AttentionTestAct;
import zenvivik.com.cn.superattention2.ui.main.MainAct;
import zenvivik.com.cn.superattention2.ui.visual.CountActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * The shared training screen: its panel, intro, level, success, fail and statistics popups and the
 * level unlocking, as the attention test (and a level game for the level popup) use them.
 */
public class TrainScreenTest extends HomeHost {
    /**
     * Preference key for the count game's win counts. In the tests below, a level is offered once
     * its count is nonzero and the first level always is, so 0,5~1,1~2,0 offers two levels.
     */
    private static final String LEVELS = "CountActivity_level_succeed_times";

    @Test
    public void screenShowsTitleInfoLinesAndControlRows() {
        AttentionTestAct test = openAttentionTest();
        assertEquals("注意力测试", ((TextView) test.findViewById(R.id.tv_title)).getText().toString());
        // 81 remaining matches the numbers 1 to 81 that a round asks for; time and errors start at
        // 0.
        assertEquals(Arrays.asList("时    间：0", "剩余数：81", "错误数：0"), infoLines(test));
        assertEquals(Arrays.asList("重新训练", "训练说明", "统        计"),
                visibleTexts(test.findViewById(R.id.ll_control)));
    }

    @Test
    public void introPopupShowsTheInstructionsAndItsStartButtonStartsTheRound() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        PopupWindow intro = latestPopup();
        assertTrue(intro.isShowing());
        assertEquals(Arrays.asList("训练说明",
                "按照1-81数字顺序，依次点击出 它们的位置。并朗读出来。数完全部数字则通过。用时越短越好", "开始训练"),
                visibleTexts(intro.getContentView()));
        // While the intro shows, the clock does not run: 2 s later the time is still 0. Only after
        // the start button do the same 2 s read as 2.
        idle(2000);
        assertEquals("时    间：0", infoLines(test).get(0));

        startFromIntro();
        assertFalse(intro.isShowing());
        idle(2000);
        assertEquals("时    间：2", infoLines(test).get(0));
    }

    @Test
    public void levelPopupOffersOnlyTheLevelsWonSoFar() {
        SPUtils.getInstance().put(LEVELS, "0,5~1,1~2,0");
        SPUtils.getInstance().put("check_first", false);
        skipGuide(CountActivity.class);
        launch(MainAct.class).findViewById(R.id.visual_train).performClick();
        follow().findViewById(R.id.btn_count).performClick();
        Activity game = follow();
        startFromIntro();

        tapRow(game, "级        别");
        assertEquals(Arrays.asList("初级", "中级"), visibleTexts(latestPopup().getContentView()));
        latestPopup().getContentView().findViewById(R.id.btn_level_middle).performClick();
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void levelPopupOffersEveryLevelWonAndOnlyTheFirstOnAFreshInstall() {
        SPUtils.getInstance().put("check_first", false);
        skipGuide(CountActivity.class);
        // launch opens the game directly, so the level popup reflects only the stored string. This
        // test does not set that string before the first launch, and does set it before the
        // second.
        Activity fresh = launch(CountActivity.class);
        startFromIntro();
        tapRow(fresh, "级        别");
        assertEquals(Arrays.asList("初级"), visibleTexts(latestPopup().getContentView()));

        SPUtils.getInstance().put(LEVELS, "0,5~1,5~2,1");
        Activity won = launch(CountActivity.class);
        startFromIntro();
        tapRow(won, "级        别");
        assertEquals(Arrays.asList("初级", "中级", "高级"), visibleTexts(latestPopup().getContentView()));
    }

    @Test
    public void successAndFailPopupsShowAndCloseByThemselves() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        startFromIntro();
        // Ten wrong taps end the round with the fail popup, which closes itself within 2 s.
        tapWrong(test, 10);
        PopupWindow fail = latestPopup();
        assertNotNull(fail.getContentView().findViewById(R.id.iv_egg));
        assertTrue(fail.isShowing());
        idle(2000);
        assertFalse(fail.isShowing());

        // Retraining and then tapping 1 to 81 in order wins. The success popup closes within 2.5 s
        // and leaves a new round with 81 remaining.
        tapRow(test, "重新训练");
        tapInOrder(test, 1, 81);
        PopupWindow success = latestPopup();
        assertNotNull(success.getContentView().findViewById(R.id.iv_real_smart));
        assertTrue(success.isShowing());
        idle(2500);
        assertFalse(success.isShowing());
        assertEquals("剩余数：81", infoLines(test).get(1));
    }

    @Test
    public void successStarsFlyOutInAFanOfTheirAngles() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        startFromIntro();
        tapInOrder(test, 1, 81);
        idle(1600);
        ViewGroup stars = latestPopup().getContentView().findViewById(R.id.rl_stars);
        float half = AppUtils.ScreenUtils.getScreenHeight(test) / 2f;
        // Integer division spreads the stars from 30 degrees plus one step. With 10 stars the step
        // is 15, so star 1 sits at 45 degrees and star 10 at 180. Each translationY must equal
        // sin(angle) times half the screen height, within one pixel.
        int step = 135 / (stars.getChildCount() - 1);
        for (int i = 1; i <= stars.getChildCount(); i++) {
            double angle = Math.toRadians(step * i + 30);
            assertEquals("star " + i, Math.sin(angle) * half, stars.getChildAt(i - 1).getTranslationY(), 1);
        }
    }

    @Test
    public void finishedRoundIsSavedAndListedInTheStatisticsPopup() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        startFromIntro();
        // awaitAsync lets the save finish, and idle lets the fail popup close, before the
        // statistics row is tapped.
        tapWrong(test, 10);
        awaitAsync();
        idle(2000);

        tapRow(test, "统        计");
        PopupWindow statistics = latestPopup();
        awaitAsync();
        assertTrue(statistics.isShowing());
        List<String> rows = statisticsRows(statistics);
        assertEquals(1, rows.size());
        // A row reads number, level, a count and result. With only one row, the next-page link
        // stays invisible.
        assertTrue(rows.get(0), rows.get(0).matches("1 初级 \\d+ 失败"));
        assertEquals(View.INVISIBLE, statistics.getContentView().findViewById(R.id.tv_next_page).getVisibility());
    }

    @Test
    public void statisticsPopupListsThisGamesRowsTenAPageWithNextAndPrevious() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        startFromIntro();
        List<String> expected = new ArrayList<>();
        // Each pass writes one attention test row and one count game row, awaiting each save. The
        // popup must show only the 23 attention test rows, ten per page: 1 to 10, 11 to 20, then
        // 21 to 23.
        for (int i = 1; i <= 23; i++) {
            DBEngine.writeStatisticsBeanToDb(test,
                    new StatisticsBean("AttentionTestAct", "2024-01-01 00:00:00", "初级", "" + i, "成功"));
            awaitAsync();
            DBEngine.writeStatisticsBeanToDb(test,
                    new StatisticsBean("CountActivity", "2024-01-01 00:00:00", "中级", "" + i, "失败"));
            awaitAsync();
        }

        tapRow(test, "统        计");
        PopupWindow statistics = latestPopup();
        awaitAsync();
        View previous = statistics.getContentView().findViewById(R.id.tv_pre_page);
        View next = statistics.getContentView().findViewById(R.id.tv_next_page);
        assertEquals(page(1, 10), statisticsRows(statistics));
        assertEquals(View.INVISIBLE, previous.getVisibility());

        next.performClick();
        awaitAsync();
        assertEquals(page(11, 20), statisticsRows(statistics));
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        awaitAsync();
        assertEquals(page(21, 23), statisticsRows(statistics));
        assertEquals(View.INVISIBLE, next.getVisibility());

        previous.performClick();
        awaitAsync();
        assertEquals(page(11, 20), statisticsRows(statistics));
        assertEquals(View.VISIBLE, next.getVisibility());

        previous.performClick();
        awaitAsync();
        assertEquals(page(1, 10), statisticsRows(statistics));
        assertEquals(View.INVISIBLE, previous.getVisibility());
    }

    @Test
    public void aSaveAndTheStatisticsPopupLeaveTheSharedDatabaseOpenForItsOtherReaders() {
        skipGuide(AttentionTestAct.class);
        AttentionTestAct test = openAttentionTest();
        // The handle comes from the shared helper before any save. A query on a closed
        // SQLiteDatabase throws, so the count below also shows that neither the save nor the popup
        // closed it.
        SQLiteDatabase db = MySqliteOpenHelper.getSqlHelper(test).getReadableDatabase();
        startFromIntro();
        tapWrong(test, 10);
        awaitAsync();
        tapRow(test, "统        计");
        awaitAsync();
        try (Cursor cursor = db.rawQuery("select count(*) from statistical", null)) {
            cursor.moveToNext();
            assertEquals(1, cursor.getInt(0));
        }
    }

    /** The rows a page of the statistics popup shows for rows from..to of the seeded ones. */
    private static List<String> page(int from, int to) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Row numbers restart at 1 on each page while the value column keeps the seeded i, so
            // page(11, 20) starts with 1 初级 11 成功.
            rows.add((i - from + 1) + " 初级 " + i + " 成功");
        }
        return rows;
    }

    @Test
    public void fiveWinsUnlockTheNextLevelAndAreKeptAcrossStarts() {
        skipGuide(AttentionTestAct.class);
        SPUtils.getInstance().put("check_first", false);
        MainAct main = launch(MainAct.class);
        main.findViewById(R.id.attention_test).performClick();
        ActivityController<AttentionTestAct> first = control(nextStarted(), AttentionTestAct.class);
        startFromIntro();
        // Each win is awaited and given 2.6 s for the success popup to close. Wins one to four
        // raise level 0's count; the fifth sets it to 5 and also gives level 1 a count of 1.
        for (int win = 1; win <= 5; win++) {
            tapInOrder(first.get(), 1, 81);
            awaitAsync();
            idle(2600);
            assertEquals(win < 5 ? "0," + win + "~1,0~2,0" : "0,5~1,1~2,0",
                    SPUtils.getInstance().getString("AttentionTestAct_level_succeed_times"));
        }
        // Destroying the screen and opening it anew shows the counts are read back from the
        // preference. The next win goes to level 1, raising its count to 2, and its saved row is
        // the sixth, at the middle level.
        first.pause().stop().destroy();

        main.findViewById(R.id.attention_test).performClick();
        AttentionTestAct again = (AttentionTestAct) follow();
        startFromIntro();
        tapInOrder(again, 1, 81);
        awaitAsync();
        assertEquals("0,5~1,2~2,0", SPUtils.getInstance().getString("AttentionTestAct_level_succeed_times"));
        idle(2600);
        tapRow(again, "统        计");
        awaitAsync();
        List<String> rows = statisticsRows(latestPopup());
        assertEquals(6, rows.size());
        assertTrue(rows.get(4), rows.get(4).startsWith("5 初级 "));
        assertTrue(rows.get(5), rows.get(5).startsWith("6 中级 "));
    }
}
