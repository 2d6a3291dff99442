package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.RealSleep;
import zenvivik.com.cn.superattention2.ui.visual.JigsawActivity;
import zenvivik.com.cn.superattention2.ui.visual.JigsawGame;
import zenvivik.com.cn.superattention2.ui.visual.JigsawItem;

@Config(shadows = {RealSleep.class, RealPathMeasure.class})
public class JigsawTest extends GameScreenHost {

    private static JigsawGame game(JigsawActivity screen) {
        ViewGroup root = screen.findViewById(R.id.root);
        // The game view is taken as the last child added to the root layout.
        return (JigsawGame) root.getChildAt(root.getChildCount() - 1);
    }

    /** Starts a round and waits for the pieces to scatter, drawing frames as Android would. */
    private static List<JigsawItem> startAndScatter(JigsawActivity screen) {
        pressStart();
        JigsawGame game = game(screen);
        // One frame is drawn before real time starts running, then 3.3 s of play lets the scatter
        // finish.
        drawFrame(game);
        play(game, 3300);
        return shown(game, "pics");
    }

    /** The movable piece drawn on top. */
    private static JigsawItem topPiece(List<JigsawItem> pieces) {
        // Scanning from the end of the list finds the last movable piece, which the doc comment
        // takes to be the one on top. This is the piece a touch at its middle picks up. Once every
        // piece is placed, the scan throws.
        for (int i = pieces.size() - 1; i >= 0; i--) {
            if (pieces.get(i).availableMove) {
                return pieces.get(i);
            }
        }
        throw new AssertionError("no movable piece");
    }

    /** Drags a piece by its middle so that its corner lands at (left, top). */
    private static void drag(JigsawActivity screen, JigsawItem piece, float left, float top) {
        float x = piece.rect.centerX();
        float y = piece.rect.centerY();
        // The finger moves by the same offset the corner must travel. For example, a rect at left
        // 300 with a target of 400 gives dx 100, so the finger goes from centerX to centerX + 100.
        float dx = left - piece.rect.left;
        float dy = top - piece.rect.top;
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(screen, MotionEvent.ACTION_UP, x + dx, y + dy);
        drawFrame(game(screen));
    }

    @Test
    public void piecesDraggedNearTheirPlaceSnapAndAllPlacedWins() {
        JigsawActivity screen = openFromMenu(R.id.btn_jigsaw, JigsawActivity.class);
        List<JigsawItem> pieces = startAndScatter(screen);
        assertEquals(9, pieces.size());
        int away = 0;
        for (JigsawItem piece : pieces) {
            assertTrue(piece.availableMove);
            // Counts pieces whose corner is not at their home spot; all 9 must have scattered
            // away.
            away += piece.rect.left != piece.initX || piece.rect.top != piece.initY ? 1 : 0;
        }
        assertEquals(pieces.size(), away);

        JigsawItem first = topPiece(pieces);
        // A drop 100 px off its home spot must not snap, and the remaining count stays at 9.
        drag(screen, first, first.initX + 100, first.initY);
        assertTrue(first.availableMove);
        assertTrue(infoLine(screen, 2).endsWith("9"));
        // A drop 12 px right and 12 px up of home must snap the corner exactly onto (initX, initY)
        // and lock the piece.
        drag(screen, first, first.initX + 12, first.initY - 12);
        assertFalse(first.availableMove);
        assertEquals(first.initX, first.rect.left, 0f);
        assertEquals(first.initY, first.rect.top, 0f);
        assertTrue(infoLine(screen, 2).endsWith("8"));

        // The loop variable is the count expected after each drop: 7 down to 0 for the last 8
        // pieces.
        for (int left = 7; left >= 0; left--) {
            JigsawItem piece = topPiece(pieces);
            drag(screen, piece, piece.initX, piece.initY);
            assertTrue(infoLine(screen, 2).endsWith("" + left));
        }
        assertTrue(latestPopup().isShowing());
        // Winning writes one row for the first level marked as a success, and adds 1 to the
        // level-0 success count.
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(JigsawActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(JigsawActivity.class));
    }

    @Test
    public void aPieceSnappedWhileASecondFingerLiftsCountsOnce() {
        JigsawActivity screen = openFromMenu(R.id.btn_jigsaw, JigsawActivity.class);
        JigsawItem piece = topPiece(startAndScatter(screen));
        float x = piece.rect.centerX();
        float y = piece.rect.centerY();
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        // Moves the finger so the piece's corner reaches its home spot while the piece is still
        // held.
        x += piece.initX - piece.rect.left;
        y += piece.initY - piece.rect.top;
        touch(screen, MotionEvent.ACTION_MOVE, x, y);
        // Puts pointer index 1 into the action bits, so the second finger goes down and then lifts
        // while the first still holds the piece.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(screen, MotionEvent.ACTION_POINTER_DOWN | second, new int[]{0, 1}, x, y, x + 200, y);
        fingers(screen, MotionEvent.ACTION_POINTER_UP | second, new int[]{0, 1}, x, y, x + 200, y);
        assertFalse(piece.availableMove);
        touch(screen, MotionEvent.ACTION_UP, x, y);
        // Both the second finger's lift and the first finger's up come after the snap, yet the
        // count must fall only once, from 9 to 8.
        assertTrue(infoLine(screen, 2), infoLine(screen, 2).endsWith("8"));
    }

    @Test
    public void theMiddleLevelGives45SecondsAndRunningOutFails() {
        // These saved counts (five first-level wins, one middle-level win) make the screen open at
        // the middle level, as the test's name and the 45 s limit show.
        SPUtils.getInstance().put("JigsawActivity_level_succeed_times", "0,5~1,1~2,0");
        JigsawActivity screen = openFromMenu(R.id.btn_jigsaw, JigsawActivity.class);
        pressStart();
        assertTrue(infoLine(screen, 1), infoLine(screen, 1).endsWith("45"));
        drawFrame(game(screen));
        // 2 s to look at the picture, then 45 s of play
        frames(46500);
        // At 46.5 s, within the 2 s look plus the 45 s limit, no row exists yet. By 47.5 s one
        // failure row for the middle level must exist.
        assertEquals(Collections.emptyList(), statisticsRows(JigsawActivity.class, 0));
        frames(1000);
        assertEquals(Collections.singletonList("中级 失败"), statisticsRows(JigsawActivity.class, 1));
        // The middle level deals 15 pieces, against 9 at the first level.
        assertEquals(15, ((List<?>) shown(game(screen), "pics")).size());
    }

    @Test
    public void restartNeverDealsThePicturePlayedJustBefore() {
        JigsawActivity screen = openFromMenu(R.id.btn_jigsaw, JigsawActivity.class);
        pressStart();
        int before = firstPieceOf(screen);
        for (int round = 0; round < 20; round++) {
            // Restart is control row 0. It is pressed 20 times, and each deal's first piece must
            // use a different drawable from the deal before it.
            controlRow(screen, 0).performClick();
            idle(0);
            int now = firstPieceOf(screen);
            assertNotEquals(before, now);
            before = now;
        }
    }

    private static int firstPieceOf(JigsawActivity screen) {
        List<JigsawItem> pieces = shown(game(screen), "pics");
        // The first piece's drawable resource stands for the dealt picture.
        return shown(pieces.get(0), "drawableRes");
    }
}
