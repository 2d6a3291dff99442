/*
 * Plays the card-pairing screen: it waits through the 5 s show, then taps cards in the grid and
 * checks errors, wins, time-outs and the guide. openAndWatch sets the screen and grid fields that
 * every helper reads, so it (or the same steps) must run first. Card faces and states come from
 * the grid's adapter items, and twin finds a matching card by comparing face resources.
 */
package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.PairCardActivity;
import zenvivik.com.cn.superattention2.ui.visual.PairCardGame;
import zenvivik.com.cn.superattention2.ui.visual.PairCardItem;

public class PairCardTest extends GameScreenHost {

    private PairCardActivity screen;
    private GridView grid;

    /** Opens the game and watches the cards show for 5 s and turn. */
    private void openAndWatch() {
        screen = openFromMenu(R.id.btn_pair_card, PairCardActivity.class);
        pressStart();
        grid = screen.findViewById(R.id.gv);
        // 6.5 s covers the 5 s of shown faces plus the turn back.
        frames(6500);
    }

    private PairCardItem card(int position) {
        return (PairCardItem) grid.getAdapter().getItem(position);
    }

    private void tapCard(View card) {
        tapView(screen, card);
        // 800 ms of frames after each tap let the card turn and a pair be compared before the next
        // tap.
        frames(800);
    }

    private void tapCard(int position) {
        // Child index equals adapter position only while the grid shows every card from the first
        // one.
        tapCard(grid.getChildAt(position));
    }

    private int twin(int position) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Returns the first other card with the same face, and throws if there is none.
            if (i != position && card(i).getFaceRes() == card(position).getFaceRes()) {
                return i;
            }
        }
        throw new AssertionError("no twin");
    }

    private List<String> info() {
        return visibleTexts(screen.findViewById(R.id.ll_info));
    }

    @Test
    public void turningEveryPairInTimeWinsAndAMismatchCountsAnError() {
        skipGuide(PairCardActivity.class);
        openAndWatch();
        assertEquals(16, grid.getCount());
        // If card 1 matches card 0, card 2 is used to make a mismatch.
        int other = card(1).getFaceRes() != card(0).getFaceRes() ? 1 : 2;
        tapCard(0);
        tapCard(other);
        // A mismatch adds one to the error count shown in the info panel and turns both cards face
        // down again.
        assertTrue(info().contains("错误数：1"));
        assertTrue(card(0).isBackFront());
        assertTrue(card(other).isBackFront());
        for (int i = 0; i < grid.getCount(); i++) {
            if (!card(i).isCorrectPaired()) {
                tapCard(i);
                tapCard(twin(i));
                assertTrue(card(i).isCorrectPaired());
            }
        }
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(PairCardActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(PairCardActivity.class));
    }

    @Test
    public void runningOutOfTimeFails() {
        skipGuide(PairCardActivity.class);
        openAndWatch();
        tapCard(0);
        tapCard(twin(0));
        // With one pair found, 20 s more of frames must end the round in a first-level failure
        // with no saved counts.
        frames(20000);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(PairCardActivity.class, 1));
        assertEquals("", levelCounts(PairCardActivity.class));
    }

    @Test
    public void guideTurnsTwoPairs() {
        openAndWatch();
        PairCardGame game = (PairCardGame) screen.getGame();
        assertTrue(screen.isGuiding());
        // Guide steps 1 to 4 mark cards to tap. Each stays face up, and steps 1 with 2 and 3 with
        // 4 make pairs.
        for (int step = 1; step <= 4; step++) {
            View card = game.getGuideView(step);
            tapCard(card);
            frames(2000);
            assertFalse(card(grid.indexOfChild(card)).isBackFront());
        }
        assertTrue(card(grid.indexOfChild(game.getGuideView(1))).isCorrectPaired());
        assertTrue(card(grid.indexOfChild(game.getGuideView(3))).isCorrectPaired());
        waitForGuide(screen);
        tapIKnow(screen);
        assertFalse(needsGuide(PairCardActivity.class));
        // A guided round writes no statistics row.
        assertTrue(statisticsRows(PairCardActivity.class, 0).isEmpty());
    }

    @Test
    public void aDealAgainBeforeTheGuideMarksPairsOfTheNewCards() {
        screen = openFromMenu(R.id.btn_pair_card, PairCardActivity.class);
        pressStart();
        grid = screen.findViewById(R.id.gv);
        // Restarting before the show ends deals new cards. The guide's marks must then pair within
        // the new deal: step 2 is step 1's twin and step 4 is step 3's.
        controlRow(screen, 0).performClick();
        frames(6500);
        PairCardGame game = (PairCardGame) screen.getGame();
        assertTrue(screen.isGuiding());
        for (int step = 1; step <= 3; step += 2) {
            int marked = grid.indexOfChild(game.getGuideView(step));
            assertEquals(twin(marked), grid.indexOfChild(game.getGuideView(step + 1)));
        }
    }
}
