/*
 * Plays the fruit-joining game by sending touch events to its view: a line goes down on a fruit
 * from the first list, moves through fruits and lifts on the last one. A fruit's twin is the fruit
 * in the second list with the same drawable, and a correct line removes the pair from both lists.
 * Tests read the outcome from the game's lists, the saved statistics rows and the level count
 * string.
 */
package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.BunchFruitActivity;
import zenvivik.com.cn.superattention2.ui.visual.BunchFruitGame;
import zenvivik.com.cn.superattention2.ui.visual.Fruit;

public class BunchFruitTest extends GameScreenHost {

    private BunchFruitActivity screen;
    private BunchFruitGame game;

    private void open() {
        screen = openFromMenu(R.id.btn_bunch_fruit, BunchFruitActivity.class);
        pressStart();
        game = (BunchFruitGame) screen.getGame();
    }

    /** Draws a line from one fruit through the given fruits, lifting the finger on the last. */
    private void drawLine(Fruit from, Fruit... through) {
        touch(screen, game, MotionEvent.ACTION_DOWN, from.loc.centerX(), from.loc.centerY());
        // Starting x and y at the first fruit makes the lift land there when no fruits are passed.
        float x = from.loc.centerX();
        float y = from.loc.centerY();
        for (Fruit fruit : through) {
            x = fruit.loc.centerX();
            y = fruit.loc.centerY();
            touch(screen, game, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(screen, game, MotionEvent.ACTION_UP, x, y);
    }

    private Fruit twin(Fruit fruit) {
        // Matches by drawable resource, and fails the test when the second list has no match, for
        // example after that pair was removed.
        for (Fruit other : game.data.second) {
            if (other.getDrawableRes() == fruit.getDrawableRes()) {
                return other;
            }
        }
        throw new AssertionError("no twin");
    }

    @Test
    public void joiningEveryFruitToItsTwinInTimeWins() {
        skipGuide(BunchFruitActivity.class);
        open();
        assertEquals(9, game.data.first.size());
        // Iterates over a copy because each joined pair is removed from game.data.first. After
        // nine pairs, one success row is saved and level 0's count becomes 1.
        for (Fruit fruit : new ArrayList<>(game.data.first)) {
            drawLine(fruit, twin(fruit));
            idle(100);
        }
        assertTrue(game.data.first.isEmpty());
        assertTrue(game.data.second.isEmpty());
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(BunchFruitActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(BunchFruitActivity.class));
    }

    @Test
    public void runningOutOfTimeFails() {
        skipGuide(BunchFruitActivity.class);
        open();
        Fruit fruit = game.data.first.get(0);
        drawLine(fruit, twin(fruit));
        // With one pair joined, 15 s of frames run the clock out. The failed round is saved, but
        // no level counts are stored.
        frames(15000);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(BunchFruitActivity.class, 1));
        assertEquals("", levelCounts(BunchFruitActivity.class));
    }

    @Test
    public void aLineThatTouchesAnotherFruitOnTheWayRemovesNothing() {
        skipGuide(BunchFruitActivity.class);
        open();
        Fruit fruit = game.data.first.get(0);
        Fruit other = game.data.first.get(1);
        // The first line crosses another fruit before reaching its twin, and the second ends on
        // the wrong twin, so both lists keep all nine.
        drawLine(fruit, other, twin(fruit));
        drawLine(fruit, twin(other));
        assertEquals(9, game.data.first.size());
        assertEquals(9, game.data.second.size());
    }

    @Test
    public void guideDrawsThreePairsThenPlayBegins() {
        open();
        frames(1000);
        List<Fruit> first = game.data.first;
        // While guiding, only the marked pair can be joined.
        Fruit unmarked = first.get(0);
        drawLine(unmarked, twin(unmarked));
        assertEquals(9, first.size());
        for (int step = 0; step < 3; step++) {
            // At each guided step the marked fruit is at index 5. Its pair drops out when joined,
            // and 1.5 s lets the next mark appear.
            Fruit marked = first.get(5);
            drawLine(marked, twin(marked));
            assertFalse(first.contains(marked));
            frames(1500);
        }
        assertEquals(6, first.size());
        // The guide stays pending until it is shown and dismissed. The game then resets to nine
        // fruits, and the guided pairs leave no statistics row.
        assertTrue(needsGuide(BunchFruitActivity.class));
        waitForGuide(screen);
        tapIKnow(screen);
        assertFalse(needsGuide(BunchFruitActivity.class));
        assertEquals(9, game.data.first.size());
        assertTrue(statisticsRows(BunchFruitActivity.class, 0).isEmpty());
    }
}
