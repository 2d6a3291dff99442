/*
 * Opens each training menu from the home screen and clicks its buttons. Each click is checked for
 * the exact class of the activity it starts, and for that activity still running once async work
 * has settled. One test steps the lifecycles of the listening menu and one of its games by hand,
 * in the order Android uses when one activity covers another. It checks that the menu's sound box
 * mirrors the game's until the game is destroyed. Every path stores false under check_first before
 * launching MainAct.
 */
package zenvivik.com.cn.superattention2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.ui.audition.AntijamActivity;
import zenvivik.com.cn.superattention2.ui.audition.AuditionAct;
import zenvivik.com.cn.superattention2.ui.audition.MistakenActivity;
import zenvivik.com.cn.superattention2.ui.audition.OmissionActivity;
import zenvivik.com.cn.superattention2.ui.colligate.FirstLetterActivity;
import zenvivik.com.cn.superattention2.ui.colligate.PasswordCrackActivity;
import zenvivik.com.cn.superattention2.ui.colligate.PoetrySortActivity;
import zenvivik.com.cn.superattention2.ui.main.MainAct;
import zenvivik.com.cn.superattention2.ui.visual.BunchFruitActivity;
import zenvivik.com.cn.superattention2.ui.visual.CatchFishActivity;
import zenvivik.com.cn.superattention2.ui.visual.CatchFlowerActivity;
import zenvivik.com.cn.superattention2.ui.visual.CountActivity;
import zenvivik.com.cn.superattention2.ui.visual.FindDiffActivity;
import zenvivik.com.cn.superattention2.ui.visual.FindNumActivity;
import zenvivik.com.cn.superattention2.ui.visual.FindPearlsActivity;
import zenvivik.com.cn.superattention2.ui.visual.JigsawActivity;
import zenvivik.com.cn.superattention2.ui.visual.MazeActivity;
import zenvivik.com.cn.superattention2.ui.visual.PairCardActivity;
import zenvivik.com.cn.superattention2.ui.visual.PlayBallActivity;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

/** The visual, listening and combined training menus. */
public class MenusTest extends HomeHost {
    /**
     * Returns the menu activity started by the tile click. The preference is written before the
     * launch so it is already in place when MainAct is created.
     */
    private Activity openMenu(int tile) {
        SPUtils.getInstance().put("check_first", false);
        MainAct main = launch(MainAct.class);
        main.findViewById(tile).performClick();
        return follow();
    }

    /**
     * The same menu instance is reused for every button, so later calls click on a menu that has
     * already started earlier games. awaitAsync runs before the finishing check so that check
     * covers the game after its queued background work. Comparing classes with assertEquals
     * rejects subclasses.
     */
    private void assertOpens(Activity menu, int button, Class<? extends Activity> game) {
        menu.findViewById(button).performClick();
        Activity opened = follow();
        awaitAsync();
        assertEquals(game, opened.getClass());
        assertFalse(opened.isFinishing());
    }

    @Test
    public void visualMenuButtonsOpenTheirGames() {
        Activity menu = openMenu(R.id.visual_train);
        assertOpens(menu, R.id.btn_count, CountActivity.class);
        assertOpens(menu, R.id.btn_jigsaw, JigsawActivity.class);
        assertOpens(menu, R.id.btn_play_ball, PlayBallActivity.class);
        assertOpens(menu, R.id.btn_find_num, FindNumActivity.class);
        assertOpens(menu, R.id.btn_find_diff, FindDiffActivity.class);
        assertOpens(menu, R.id.btn_find_pearls, FindPearlsActivity.class);
        assertOpens(menu, R.id.btn_pair_card, PairCardActivity.class);
        assertOpens(menu, R.id.btn_maze, MazeActivity.class);
        assertOpens(menu, R.id.btn_bunch_fruit, BunchFruitActivity.class);
        assertOpens(menu, R.id.btn_catch_flower, CatchFlowerActivity.class);
        assertOpens(menu, R.id.btn_catch_fish, CatchFishActivity.class);
    }

    @Test
    public void listeningMenuButtonsOpenTheirGames() {
        Activity menu = openMenu(R.id.audition_train);
        assertOpens(menu, R.id.btn_mistaken, MistakenActivity.class);
        assertOpens(menu, R.id.btn_omission, OmissionActivity.class);
        assertOpens(menu, R.id.btn_antijam, AntijamActivity.class);
    }

    @Test
    public void combinedMenuButtonsOpenTheirGames() {
        Activity menu = openMenu(R.id.colligate_train);
        assertOpens(menu, R.id.btn_first_letter, FirstLetterActivity.class);
        assertOpens(menu, R.id.btn_password_cracking, PasswordCrackActivity.class);
        assertOpens(menu, R.id.btn_poetry_sort, PoetrySortActivity.class);
    }

    @Test
    public void listeningMenuSoundBoxFollowsTheStateItsGameHandsBack() {
        SPUtils.getInstance().put("check_first", false);
        launch(MainAct.class).findViewById(R.id.audition_train).performClick();
        // control wraps the started intent in a controller so the menu's lifecycle can be stepped
        // by hand. Its sound box starts unchecked.
        ActivityController<AuditionAct> menu = control(nextStarted(), AuditionAct.class);
        assertFalse(menu.get().<android.widget.CheckBox>findViewById(R.id.cb_sound).isChecked());

        skipGuide(MistakenActivity.class);
        // Pause the menu, create the game, then stop the menu: this is the order Android uses when
        // a new activity covers the old one.
        menu.get().findViewById(R.id.btn_mistaken).performClick();
        menu.pause();
        ActivityController<MistakenActivity> game = control(nextStarted(), MistakenActivity.class);
        menu.stop();
        awaitAsync();
        // Once the round has started, the game's sound box is checked.
        startFromIntro();
        assertTrue(game.get().<android.widget.CheckBox>findViewById(R.id.cb_sound).isChecked());

        game.pause();
        // Resuming the menu while the game is only paused shows the game's checked state.
        // Destroying the game then returns the box to unchecked and App.musicState to PLAYING.
        menu.restart().resume();
        assertTrue(menu.get().<android.widget.CheckBox>findViewById(R.id.cb_sound).isChecked());
        game.stop().destroy();
        assertFalse(menu.get().<android.widget.CheckBox>findViewById(R.id.cb_sound).isChecked());
        assertEquals(MusicHelper.MediaState.PLAYING, App.musicState);
    }
}
