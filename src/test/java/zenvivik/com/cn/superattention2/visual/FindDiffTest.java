/*
 * Robolectric tests of the spot-the-difference game. A FindDiffGame view holds a picture pair
 * whose diffPoints list the differences, and each found difference adds a FindDiffCircle child for
 * both pictures. Taps are sent in window coordinates: the picture view's window position plus the
 * spot, which holds only while pictures are drawn at scale 1. The tests check the miss penalty and
 * the win, the timeout, the remaining count shown before start, that each bundled point list has
 * no repeats, the restart, statistics and level buttons, and the three-step guide.
 */
package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.data.FindDiffData;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.visual.FindDiffActivity;
import zenvivik.com.cn.superattention2.ui.visual.FindDiffCircle;
import zenvivik.com.cn.superattention2.ui.visual.FindDiffGame;
import zenvivik.com.cn.superattention2.ui.visual.FindDiffItem;
import zenvivik.com.cn.superattention2.ui.visual.Point;

public class FindDiffTest extends GameScreenHost {

    private static FindDiffGame game(FindDiffActivity screen) {
        return screen.findViewById(R.id.view_find_diff_game);
    }

    /** The picture pair on screen. */
    private static FindDiffItem pictures(FindDiffActivity screen) {
        return shown(game(screen), "data");
    }

    private static String text(FindDiffActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a spot of a picture, given in the picture's own units (the pictures are shown at scale 1). */
    private static void tapPicture(FindDiffActivity screen, int imageId, int x, int y) {
        // Adds the image view's window position to the picture coordinates; this is right only if
        // the picture is neither scaled nor offset inside its view.
        int[] at = new int[2];
        screen.findViewById(imageId).getLocationInWindow(at);
        tap(screen, at[0] + x, at[1] + y);
    }

    /** The differences a player sees: each spot once. */
    private static List<Point> spots(FindDiffItem pictures) {
        // Drops repeated points and keeps the first of each in order; the remaining label is
        // checked against this count.
        List<Point> spots = new ArrayList<>();
        for (Point point : pictures.diffPoints) {
            if (!spots.contains(point)) {
                spots.add(point);
            }
        }
        return spots;
    }

    /**
     * Counts only FindDiffCircle children of the game view, two per found difference.
     */
    private static int markers(FindDiffActivity screen) {
        ViewGroup game = game(screen);
        int markers = 0;
        for (int i = 0; i < game.getChildCount(); i++) {
            if (game.getChildAt(i) instanceof FindDiffCircle) {
                markers++;
            }
        }
        return markers;
    }

    @Test
    public void tappingEachDifferenceInEitherPictureMarksBothAndAllFoundWins() {
        skipGuide(FindDiffActivity.class);
        FindDiffActivity screen = openFromMenu(R.id.btn_find_diff, FindDiffActivity.class);
        pressStart();
        List<Point> spots = spots(pictures(screen));
        assertEquals("剩余数: " + spots.size(), text(screen, R.id.tv_left_count));

        // a miss costs 3 seconds
        tapPicture(screen, R.id.iv_left, 5, 395);
        // From 60 at the low level, the miss at (5, 395) leaves 57.
        assertEquals("倒计时: 57", text(screen, R.id.tv_timer));

        for (int i = 0; i < spots.size(); i++) {
            Point spot = spots.get(i);
            // Even indexes tap the left picture and odd ones the right. Each hit adds two markers
            // and lowers the count by one; for example, after the third spot (i = 2) there are 6
            // markers.
            tapPicture(screen, i % 2 == 0 ? R.id.iv_left : R.id.iv_right, spot.x, spot.y);
            assertEquals(2 * (i + 1), markers(screen));
            assertEquals("剩余数: " + (spots.size() - i - 1), text(screen, R.id.tv_left_count));
        }
        assertTrue(latestPopup().isShowing());
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(FindDiffActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(FindDiffActivity.class));
    }

    @Test
    public void runningOutOfTimeFails() {
        skipGuide(FindDiffActivity.class);
        FindDiffActivity screen = openFromMenu(R.id.btn_find_diff, FindDiffActivity.class);
        pressStart();
        // A real difference is read before time runs out, so a tap on it can be tried after the
        // loss.
        Point spot = pictures(screen).diffPoints.get(0);
        // 59500 units leave no statistics row yet; 1000 more cross the 60-second limit.
        frames(59500);
        assertEquals(Collections.emptyList(), statisticsRows(FindDiffActivity.class, 0));
        frames(1000);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(FindDiffActivity.class, 1));
        tapPicture(screen, R.id.iv_left, spot.x, spot.y);
        // After the loss, a tap on a real difference adds no marker.
        assertEquals(0, markers(screen));
    }

    @Test
    public void theRemainingCountShownBeforeStartIsThatOfThePictureDealt() {
        skipGuide(FindDiffActivity.class);
        // the pictures list 5 to 7 differences: open the screen a few times
        for (int i = 0; i < 6; i++) {
            FindDiffActivity screen = openFromMenu(R.id.btn_find_diff, FindDiffActivity.class);
            assertEquals("剩余数: " + pictures(screen).diffPoints.size(), text(screen, R.id.tv_left_count));
        }
    }

    @Test
    public void everyPictureListsEachDifferenceOnce() {
        // Each entry of data.points is a semicolon-separated list of x,y pairs with optional
        // spaces; any other shape throws NumberFormatException or ArrayIndexOutOfBoundsException.
        FindDiffData data = new FindDiffData(RuntimeEnvironment.getApplication());
        for (String listed : data.points) {
            List<Point> points = new ArrayList<>();
            for (String pair : listed.split(";")) {
                String[] xy = pair.trim().split(",");
                Point point = new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
                // The whole entry is the message, so a failure shows which list repeats a point.
                assertFalse(listed, points.contains(point));
                points.add(point);
            }
        }
    }

    @Test
    public void buttonsRestartPickALevelAndShowStatistics() {
        skipGuide(FindDiffActivity.class);
        // five wins at the low level have unlocked the middle one
        SPUtils.getInstance().put("FindDiffActivity_level_succeed_times", "0,5~1,1~2,0");
        FindDiffActivity screen = openFromMenu(R.id.btn_find_diff, FindDiffActivity.class);
        pressStart();
        // The stored counts open the middle level, which counts down from 45.
        assertEquals("倒计时: 45", text(screen, R.id.tv_timer));
        Point spot = pictures(screen).diffPoints.get(0);
        tapPicture(screen, R.id.iv_left, spot.x, spot.y);
        assertEquals(2, markers(screen));
        frames(5000);

        screen.findViewById(R.id.tv_restart).performClick();
        // Restart clears the markers, resets the timer to 45, and sets the remaining count from
        // the newly dealt pictures.
        assertEquals(0, markers(screen));
        assertEquals("倒计时: 45", text(screen, R.id.tv_timer));
        assertEquals("剩余数: " + pictures(screen).diffPoints.size(), text(screen, R.id.tv_left_count));
        // 45000 units after the restart end the middle-level round in failure.
        frames(45000);
        assertEquals(Collections.singletonList("中级 失败"), statisticsRows(FindDiffActivity.class, 1));
        frames(2000);

        screen.findViewById(R.id.tv_statistics).performClick();
        PopupWindow statistics = latestPopup();
        assertTrue(statistics.isShowing());
        List<String> shown = shownOnceRead(statistics, "中级");
        assertTrue(shown.toString(), shown.contains("中级") && shown.contains("失败"));
        // Start in the statistics popup begins a new round; 1000 units later the timer reads 44.
        statistics.getContentView().findViewById(R.id.btn_start).performClick();
        frames(1000);
        assertFalse(statistics.isShowing());
        assertEquals("倒计时: 44", text(screen, R.id.tv_timer));

        screen.findViewById(R.id.tv_level).performClick();
        PopupWindow levels = latestPopup();
        assertTrue(levels.isShowing());
        // With the level popup open, 3000 units pass and the timer stays at 44.
        frames(3000);
        assertEquals("倒计时: 44", text(screen, R.id.tv_timer));
        levels.getContentView().findViewById(R.id.btn_level_low).performClick();
        assertFalse(levels.isShowing());
        // Picking the low level closes the popup and restarts the clock at 60.
        assertEquals("倒计时: 60", text(screen, R.id.tv_timer));
    }

    @Test
    public void guideShowsThreeDifferences() {
        FindDiffActivity screen = openFromMenu(R.id.btn_find_diff, FindDiffActivity.class);
        pressStart();
        waitForGuide(screen);
        int listed = pictures(screen).diffPoints.size();
        for (int step = 1; step <= 3; step++) {
            // The indicator's touch bounds are relative to the guider view, so the guider's window
            // position is added.
            RectF finger = ((Indicator) shown(screen, "guideIndicator")).getTouchBounds();
            int[] at = new int[2];
            screen.findViewById(R.id.guider).getLocationInWindow(at);
            tap(screen, at[0] + finger.centerX(), at[1] + finger.centerY());
            // Each guided step adds two markers and lowers the count by one; at step 3 there are 6
            // markers.
            assertEquals(2 * step, markers(screen));
            assertEquals("剩余数: " + (listed - step), text(screen, R.id.tv_left_count));
            // the finger travels to the next difference
            frames(3000);
        }
        tapIKnow(screen);
        // Dismissing the guide stores false under the class name plus _need_guide, clears the
        // markers, and restores the full remaining count.
        assertFalse(SPUtils.getInstance().getBoolean(FindDiffActivity.class.getName() + "_need_guide", true));
        assertEquals(0, markers(screen));
        assertEquals("剩余数: " + pictures(screen).diffPoints.size(), text(screen, R.id.tv_left_count));
    }
}
