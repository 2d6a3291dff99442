/*
 * Plays the maze screen with swipes and checks the round's outcome, its time limit and its guide.
 * open waits in real time for the intro popup, and swipe runs frames until the ball stops moving.
 * solve computes, by breadth-first search over the map read from the game by reflection, the
 * shortest list of swipes that takes the ball to the exit. Every test except the guide test calls
 * skipGuide first, so the round starts without the guide. The tests then check the statistics rows
 * and saved counts written for the round.
 */
package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.RealSleep;
import zenvivik.com.cn.superattention2.ui.visual.MazeActivity;
import zenvivik.com.cn.superattention2.ui.visual.MazeBall;
import zenvivik.com.cn.superattention2.ui.visual.MazeGame;

@Config(shadows = RealSleep.class)
public class MazeTest extends GameScreenHost {

    private static MazeGame game(MazeActivity screen) {
        // The game view is the first child of the left content area.
        return (MazeGame) ((ViewGroup) screen.findViewById(R.id.leftContent)).getChildAt(0);
    }

    /** Opens the maze and waits for its map file to be read and the intro to show. */
    private MazeActivity open() {
        MazeActivity screen = openFromMenu(R.id.btn_maze, MazeActivity.class);
        // Waits for up to 5 s of real time, sleeping 10 ms and running one 16 ms frame per pass,
        // until the latest popup exists and shows.
        for (long until = System.currentTimeMillis() + 5000;
             (latestPopup() == null || !latestPopup().isShowing()) && System.currentTimeMillis() < until; ) {
            sleep(10);
            frames(16);
        }
        return screen;
    }

    /** A swipe across the maze, then frames until the ball comes to rest. */
    private static void swipe(MazeActivity screen, int direction) {
        MazeGame game = game(screen);
        int[] at = new int[2];
        game.getLocationInWindow(at);
        float x = at[0] + game.getWidth() / 2f;
        float y = at[1] + game.getHeight() / 2f;
        // A 60 px drag from the middle of the maze in the swipe's direction.
        float dx = direction == MazeBall.LEFT ? -60 : direction == MazeBall.RIGHT ? 60 : 0;
        float dy = direction == MazeBall.TOP ? -60 : direction == MazeBall.BOTTOM ? 60 : 0;
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_UP, x + dx, y + dy);
        // Starts at (-1, -1, -1, -1) so the first check counts as movement. The ball is at rest
        // once its rect stays the same over 4 consecutive 32 ms stretches of play.
        RectF last = new RectF(-1, -1, -1, -1);
        for (int still = 0; still < 4; ) {
            play(game, 32);
            still = last.equals(game.mazeBall.loc) ? still + 1 : 0;
            last.set(game.mazeBall.loc);
        }
    }

    private static final int[] DIRECTIONS = {MazeBall.LEFT, MazeBall.RIGHT, MazeBall.TOP, MazeBall.BOTTOM};

    /**
     * The fewest swipes from the top left corner to the exit at the bottom right, rolling from
     * cell to cell until a wall or the edge stops the ball.
     */
    private static int[] solve(int[][] map) {
        // Each cell is row * n + col, and each state is cell * 2 plus the right-side flag. For
        // example, on a 10 × 10 map, row 2 col 3 gives cell 23 and states 46 or 47, and the goal
        // state is 199. Start state 0 is cell 0 with the flag clear.
        int n = map.length;
        int start = 0;
        Map<Integer, Integer> from = new HashMap<>();
        Map<Integer, Integer> swipe = new HashMap<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // a state is the cell and whether the ball lies against the cell's right side
        from.put(start, -1);
        queue.add(start);
        while (!queue.isEmpty()) {
            int state = queue.poll();
            int cell = state / 2;
            // The exit counts as reached only in the last cell with the flag set. Because the
            // search is breadth-first and each edge is one swipe, the first goal state dequeued
            // has the fewest swipes.
            if (cell == n * n - 1 && state % 2 == 1) {
                int count = 0;
                // First counts the back-links, then fills the swipes from the end, so the path
                // reads from start to exit.
                for (int s = state; from.get(s) != -1; s = from.get(s)) {
                    count++;
                }
                int[] path = new int[count];
                for (int s = state; from.get(s) != -1; s = from.get(s)) {
                    path[--count] = swipe.get(s);
                }
                return path;
            }
            for (int direction : DIRECTIONS) {
                int row = cell / n;
                int col = cell % n;
                int dr = direction == MazeBall.TOP ? -1 : direction == MazeBall.BOTTOM ? 1 : 0;
                int dc = direction == MazeBall.LEFT ? -1 : direction == MazeBall.RIGHT ? 1 : 0;
                boolean moved = false;
                // Rolls cell by cell until the next cell is outside the map or holds 1, a wall.
                while (row + dr >= 0 && row + dr < n && col + dc >= 0 && col + dc < n && map[row + dr][col + dc] != 1) {
                    row += dr;
                    col += dc;
                    moved = true;
                }
                // A swipe that moves the ball zero cells adds no state.
                if (!moved) {
                    continue;
                }
                // A right swipe sets the flag and a left swipe clears it. Up and down swipes keep
                // the flag from the state they left.
                int right = direction == MazeBall.RIGHT ? 1 : direction == MazeBall.LEFT ? 0 : state % 2;
                int next = (row * n + col) * 2 + right;
                // The first way found to a state is kept, which also keeps the search finite.
                if (!from.containsKey(next)) {
                    from.put(next, state);
                    swipe.put(next, direction);
                    queue.add(next);
                }
            }
        }
        // Reached only when no state with the flag set in the last cell can be reached.
        throw new AssertionError("no way out");
    }

    @Test
    public void rollingTheBallToTheExitWinsOnce() {
        skipGuide(MazeActivity.class);
        MazeActivity screen = open();
        PopupWindow intro = latestPopup();
        pressStart();
        MazeGame game = game(screen);
        drawFrame(game);
        int[][] map = shown(game, "data");
        assertEquals(10, map.length);
        for (int direction : solve(map)) {
            swipe(screen, direction);
        }
        // The win shows a popup other than the intro.
        assertTrue(latestPopup() != intro && latestPopup().isShowing());
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(MazeActivity.class, 1));
        // later frames of the won round count nothing more
        play(game, 500);
        sleep(200);
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(MazeActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(MazeActivity.class));
    }

    @Test
    public void quickSwipesWhileTheBallRollsKeepItInTheMaze() {
        skipGuide(MazeActivity.class);
        MazeActivity screen = open();
        pressStart();
        MazeGame game = game(screen);
        int[] at = new int[2];
        game.getLocationInWindow(at);
        float x = at[0] + game.getWidth() / 2f;
        float y = at[1] + game.getHeight() / 2f;
        // down a little, then back up: the ball stops one step past the top edge
        for (int i = 0; i < 8; i++) {
            touch(screen, MotionEvent.ACTION_DOWN, x, y);
            touch(screen, MotionEvent.ACTION_UP, x, y + 60);
            sleep(40);
            touch(screen, MotionEvent.ACTION_DOWN, x, y);
            touch(screen, MotionEvent.ACTION_UP, x, y - 60);
            sleep(150);
            assertTrue(game.mazeBall.loc.toString(), game.mazeBall.loc.top > -10);
        }
    }

    @Test
    public void runningOutOfTimeFails() {
        skipGuide(MazeActivity.class);
        MazeActivity screen = open();
        pressStart();
        // After 44.5 s no row is written yet, and by 46 s one first-level failure row exists. A
        // failure saves no success counts.
        frames(44500);
        assertEquals(Collections.emptyList(), statisticsRows(MazeActivity.class, 0));
        frames(1500);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(MazeActivity.class, 1));
        assertEquals("", levelCounts(MazeActivity.class));
    }

    @Test
    public void guideLeadsRightDownRightOnItsMap() {
        MazeActivity screen = open();
        pressStart();
        waitForGuide(screen);
        MazeGame game = game(screen);
        int[][] map = shown(game, "data");
        // the guide's map stops the right, down, right legs at its walls
        assertEquals(1, map[0][4]);
        assertEquals(1, map[6][3]);
        assertEquals(1, map[5][8]);

        // A downward swipe first must leave the ball in the top row, before the guided right,
        // down, right legs.
        swipe(screen, MazeBall.BOTTOM);
        assertEquals(0f, game.mazeBall.loc.top, 0f);
        swipe(screen, MazeBall.RIGHT);
        // The right leg stops at column 3 against the wall at [0][4]. The down leg stops at row 5
        // above the wall at [6][3]. The last right leg stops at column 7 before the wall at
        // [5][8].
        assertEquals(3, cellOf(game)[1]);
        swipe(screen, MazeBall.BOTTOM);
        assertEquals(5, cellOf(game)[0]);
        swipe(screen, MazeBall.RIGHT);
        assertEquals(7, cellOf(game)[1]);
        frames(100);
        tapIKnow(screen);
        // Closing the guide stores that it is no longer needed. It also leaves the ball at the
        // left edge with a map still loaded.
        assertFalse(SPUtils.getInstance().getBoolean(MazeActivity.class.getName() + "_need_guide", true));
        assertEquals(0f, game.mazeBall.loc.left, 0f);
        assertNotNull(shown(game, "data"));
    }

    /** The row and column of the cell holding the ball's middle. */
    private static int[] cellOf(MazeGame game) {
        int n = ((int[][]) shown(game, "data")).length;
        RectF ball = game.mazeBall.loc;
        // Scales the ball's middle to map cells and truncates. For example, with n 10 and a view
        // 1000 px high, centerY 550 gives row 5.
        return new int[]{(int) (ball.centerY() * n / game.getHeight()), (int) (ball.centerX() * n / game.getWidth())};
    }
}
