/*
 * Robolectric tests of the FirstLetterActivity training, opened from the combined menu. Under
 * leftContent, grid 0 lists the words to find and grid 1 is a letter board COLUMNS cells wide.
 * find locates each word on the board as a straight line, and spell taps its cells in word order.
 * The first test checks that a restart drops a half-built word, that found words change colour,
 * and that a stray letter counts as an error. The second test walks the guide's fixed word.
 * Results are read from the info rows, statistics rows and saved win counts.
 */
package zenvivik.com.cn.superattention2.colligate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.audition.TrainingHost;
import zenvivik.com.cn.superattention2.ui.colligate.ColligateAct;
import zenvivik.com.cn.superattention2.ui.colligate.FirstLetterActivity;

public class FirstLetterTest extends TrainingHost {
    /**
     * Board width used to turn a cell index into a place: cell 111 is row 111 / 15 = 7, column 111
     * % 15 = 6.
     */
    private static final int COLUMNS = 15;

    private FirstLetterActivity open() {
        return openFromMenu(ColligateAct.class, R.id.btn_first_letter, FirstLetterActivity.class);
    }

    private static GridView grid(FirstLetterActivity screen, int index) {
        // Both grids sit inside leftContent's first child: index 0 is the word list, index 1 the
        // letter board.
        return (GridView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.leftContent)).getChildAt(0)).getChildAt(index);
    }

    private static TextView title(FirstLetterActivity screen, int i) {
        return grid(screen, 0).getChildAt(i).findViewById(R.id.tv_title);
    }

    private static List<String> words(FirstLetterActivity screen) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < grid(screen, 0).getChildCount(); i++) {
            words.add(title(screen, i).getText().toString());
        }
        return words;
    }

    private static TextView letter(FirstLetterActivity screen, int cell) {
        return grid(screen, 1).getChildAt(cell).findViewById(R.id.tv_letter);
    }

    /** The cells spelling a word in a straight line, across or down, either way, as a player finds it. */
    private static List<Integer> find(FirstLetterActivity screen, String word) {
        int cells = grid(screen, 1).getChildCount();
        // Each pair is {row step, column step}: right, left, down, up.
        int[][] steps = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}};
        // Tries every start cell in board order and every direction in the order above, and
        // returns the first full match.
        for (int start = 0; start < cells; start++) {
            for (int[] step : steps) {
                List<Integer> path = new ArrayList<>();
                int row = start / COLUMNS;
                int column = start % COLUMNS;
                // Walks one letter per step from the start cell and stops at the first cell that
                // is off the board or holds the wrong letter.
                for (int k = 0; k < word.length(); k++, row += step[0], column += step[1]) {
                    int cell = row * COLUMNS + column;
                    // Running past the last row is caught by cell >= cells; the column checks stop
                    // a word from wrapping, e.g. from column 14 onto column 0 of the next row.
                    if (row < 0 || column < 0 || column >= COLUMNS || cell >= cells
                            || !letter(screen, cell).getText().toString().equals("" + word.charAt(k))) {
                        break;
                    }
                    path.add(cell);
                }
                // Only a walk that matched every letter has as many cells as the word has letters.
                if (path.size() == word.length()) {
                    return path;
                }
            }
        }
        throw new AssertionError(word + " is not in the grid");
    }

    private static void spell(FirstLetterActivity screen, List<Integer> path) {
        for (int cell : path) {
            tap(screen, letter(screen, cell));
        }
    }

    @Test
    public void spellingEveryListedWordWinsAndARestartForgetsAHalfBuiltWord() {
        skipGuide(FirstLetterActivity.class);
        int before = rows(FirstLetterActivity.class, "初级", "成功");
        FirstLetterActivity screen = open();
        start();
        // Taps only the first letter of the first word, leaving that word half built; the tapped
        // letter becomes disabled.
        TextView pending = letter(screen, find(screen, words(screen).get(0)).get(0));
        tap(screen, pending);
        assertFalse(pending.isEnabled());

        control(screen, 0);
        // The restart enables that letter again and shows the new list's full remaining count.
        assertTrue("the restart frees the half-built word's letter", pending.isEnabled());
        List<String> words = words(screen);
        assertEquals("剩余数：" + words.size(), info(screen, 2));
        Set<Integer> used = new HashSet<>();
        // Spells every word but the last and keeps their cells; each found word's title turns
        // 0xFFCC0000.
        for (int i = 0; i < words.size() - 1; i++) {
            List<Integer> path = find(screen, words.get(i));
            used.addAll(path);
            spell(screen, path);
            assertEquals(0xFFCC0000, title(screen, i).getCurrentTextColor());
        }
        assertEquals("错误数：0", info(screen, 3));
        assertEquals("已找出：" + (words.size() - 1), info(screen, 1));

        List<Integer> last = find(screen, words.get(words.size() - 1));
        // Picks the lowest cell outside every spelled path and the last word's path whose letter
        // starts no listed word, so tapping it must count as an error without blocking the win.
        int filler = 0;
        while (used.contains(filler) || last.contains(filler) || isWordStart(screen, words, filler)) {
            filler++;
        }
        tap(screen, letter(screen, filler));
        assertEquals("a letter starting no word is an error", "错误数：1", info(screen, 3));
        spell(screen, last);
        assertEquals("剩余数：0", info(screen, 2));
        awaitRow(FirstLetterActivity.class, "初级", "成功", before);
        assertEquals("0,1~1,0~2,0", levelCounts(FirstLetterActivity.class));
    }

    private static boolean isWordStart(FirstLetterActivity screen, List<String> words, int cell) {
        for (String word : words) {
            // A cell is a possible start if any listed word begins with its letter.
            if (word.startsWith(letter(screen, cell).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theGuideSpellsItsWordOnItsFixedGrid() {
        FirstLetterActivity screen = open();
        start();
        idle(500);
        assertTrue(guideShowing(screen));
        assertEquals("过眼云烟", words(screen).get(0));
        // The guide's word runs leftward along row 7, from cell 111 to 108 (columns 6 down to 3).
        int[] cells = {111, 110, 109, 108};
        for (int i = 0; i < cells.length; i++) {
            tap(screen, letter(screen, cells[i]));
            // Waits 3 s between the guide's taps, and none after the last.
            if (i < cells.length - 1) {
                idle(3000);
            }
        }
        assertEquals(0xFFCC0000, title(screen, 0).getCurrentTextColor());
        assertEquals("已找出：1", info(screen, 1));
        closeGuide(screen);

        assertFalse(needsGuide(FirstLetterActivity.class));
        // After the guide closes, the found count is back at 0 and the first listed word can still
        // be found on the board.
        assertEquals("已找出：0", info(screen, 1));
        find(screen, words(screen).get(0));
    }
}
