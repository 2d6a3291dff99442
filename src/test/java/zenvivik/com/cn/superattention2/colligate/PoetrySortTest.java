/*
 * Robolectric tests for the poem-sorting training screen, which is opened from the ColligateAct
 * menu through the TrainingHost helpers. The private helpers walk the screen's view tree: under
 * leftContent, the game view holds the title at child 0 and the grid of lines at child 1. poem()
 * looks the shown title up in the bundled JSON to get the lines in their right order. The tests
 * rely on these timings: a 3000 ms preview of the poem in order, then a shuffle, then a 5 s limit.
 * They check a win, the time-out, leaving under the success popup, title sizing on a dense screen
 * and the first-run guide.
 */
package zenvivik.com.cn.superattention2.colligate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.audition.TrainingHost;
import zenvivik.com.cn.superattention2.bean.PoetryBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.ui.colligate.ColligateAct;
import zenvivik.com.cn.superattention2.ui.colligate.PoetrySortActivity;

public class PoetrySortTest extends TrainingHost {

    private PoetrySortActivity open() {
        return openFromMenu(ColligateAct.class, R.id.btn_poetry_sort, PoetrySortActivity.class);
    }

    private static ViewGroup game(PoetrySortActivity screen) {
        // Casts without checks, so a change to the layout's nesting fails here with a
        // ClassCastException rather than a clear assertion.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.leftContent)).getChildAt(0);
    }

    private static List<String> shownLines(PoetrySortActivity screen) {
        // GridView keeps child views only for items that are laid out, so this reads the cells on
        // screen, not the adapter's data.
        GridView grid = (GridView) game(screen).getChildAt(1);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            lines.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_poetry)).getText().toString());
        }
        return lines;
    }

    private static View line(PoetrySortActivity screen, String text) {
        GridView grid = (GridView) game(screen).getChildAt(1);
        // If the text is not shown, indexOf gives -1 and getChildAt(-1) returns null. With
        // duplicate lines, the first match wins.
        return grid.getChildAt(shownLines(screen).indexOf(text));
    }

    /** The poem shown, from json/poerty_sort.json by its title: its lines in the right order. */
    private static List<String> poem(PoetrySortActivity screen) {
        String title = ((TextView) game(screen).getChildAt(0)).getText().toString();
        PoetryBean bean = asset("json/poerty_sort.json", PoetryBean.class);
        // Copies level_01 into a new list so the addAll calls below do not grow the bean's own
        // list. The search then covers all three levels in order.
        List<PoetryBean.Poetry> poems = new ArrayList<>(bean.level_01);
        poems.addAll(bean.level_02);
        poems.addAll(bean.level_03);
        for (PoetryBean.Poetry poem : poems) {
            if (poem.title.equals(title)) {
                return poem.text;
            }
        }
        // A title found in no level fails the test here, with the title in the message.
        throw new AssertionError("no poem is called " + title);
    }

    @Test
    public void thePoemShowsInOrderThenTappingItsShuffledLinesInOrderWins() {
        skipGuide(PoetrySortActivity.class);
        // The success count for the first level is read before the screen opens, so the later
        // awaitRow has a baseline from before this round.
        int before = rows(PoetrySortActivity.class, "初级", "成功");
        PoetrySortActivity screen = open();
        start();
        List<String> poem = poem(screen);
        assertEquals(poem, shownLines(screen));
        tap(screen, line(screen, poem.get(0)));
        assertEquals("taps during the preview do nothing", "已找出：0", info(screen, 2));

        // After the 3000 ms preview the grid holds the same lines, shuffled, which the two checks
        // below confirm by size and content.
        idle(3000);
        assertEquals(poem.size(), shownLines(screen).size());
        assertTrue(shownLines(screen).containsAll(poem));
        tap(screen, line(screen, poem.get(1)));
        assertEquals("错误数：1", info(screen, 3));
        for (int i = 0; i < poem.size(); i++) {
            View cell = line(screen, poem.get(i));
            tap(screen, cell);
            // Each correct tap numbers its cell with the 1-based position in the poem.
            assertEquals("" + (i + 1), ((TextView) cell.findViewById(R.id.tv_index)).getText().toString());
        }
        assertEquals("已找出：" + poem.size(), info(screen, 2));
        awaitRow(PoetrySortActivity.class, "初级", "成功", before);
        assertEquals("0,1~1,0~2,0", levelCounts(PoetrySortActivity.class));
    }

    @Test
    public void fiveSecondsAfterTheShuffleFail() {
        skipGuide(PoetrySortActivity.class);
        int before = rows(PoetrySortActivity.class, "初级", "失败");
        PoetrySortActivity screen = open();
        start();
        // 3000 ms of preview plus 4500 ms of play stays 500 ms short of the 5 s limit, so no
        // failure row may be saved yet. The next 500 ms reaches it.
        idle(3000 + 4500);
        assertEquals(before, rows(PoetrySortActivity.class, "初级", "失败"));
        idle(500);
        awaitRow(PoetrySortActivity.class, "初级", "失败", before);
        assertEquals("0,1~0,0~0,0", levelCounts(PoetrySortActivity.class));
    }

    @Test
    public void leavingUnderTheSuccessPopupStartsNoNewRound() {
        skipGuide(PoetrySortActivity.class);
        PoetrySortActivity screen = open();
        start();
        idle(3000);
        for (String text : poem(screen)) {
            tap(screen, line(screen, text));
        }
        PopupWindow success = latestPopup();
        assertTrue(success.isShowing());
        List<Integer> events = new ArrayList<>();
        // Otto finds the public method marked @Subscribe. The listener is registered only around
        // the teardown, so it records just the events posted while the screen is paused, stopped
        // and destroyed.
        Object listener = new Object() {
            @Subscribe
            public void onGameEvent(GameEvent event) {
                events.add(event.eventType);
            }
        };
        App.getBus().register(listener);
        controllerOf(screen).pause().stop().destroy();
        App.getBus().unregister(listener);
        assertFalse(success.isShowing());
        // The check is that no event of type 0 is posted during teardown.
        assertFalse("a round started: " + events, events.contains(0));
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void theTitleIsSizedOnceOnADenseScreen() {
        skipGuide(PoetrySortActivity.class);
        PoetrySortActivity screen = open();
        TextView title = (TextView) game(screen).getChildAt(0);
        // The 0.5f delta lets the measured size differ by up to half a pixel from the dimension
        // resource.
        assertEquals(screen.getResources().getDimension(R.dimen.item_find_num_game_txt_size), title.getTextSize(), 0.5f);
    }

    @Test
    public void theGuideLeadsThroughThreeLines() {
        PoetrySortActivity screen = open();
        start();
        // The guide is not skipped here; it shows 500 ms after the 3000 ms preview ends.
        idle(3000 + 500);
        assertTrue(guideShowing(screen));
        List<String> poem = poem(screen);
        for (int i = 0; i < 3; i++) {
            tap(screen, line(screen, poem.get(i)));
            // Each guided step waits 3000 ms before the next line is tapped.
            idle(3000);
        }
        assertEquals("已找出：3", info(screen, 2));
        closeGuide(screen);

        assertFalse(needsGuide(PoetrySortActivity.class));
        // After the guide closes, the found count is back at 0 and the lines show in order again,
        // as a fresh preview.
        assertEquals("已找出：0", info(screen, 2));
        assertEquals(poem(screen), shownLines(screen));
    }
}
