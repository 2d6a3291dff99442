/*
 * Checks the background music service's player against lifecycle steps of the home and training
 * screens, reading it through ShadowMediaPlayer states. Screens are driven by controllers, so
 * pause, stop, restart and resume can be called in a chosen order.
 */
package zenvivik.com.cn.superattention2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.service.BackgroundMuiscService;
import zenvivik.com.cn.superattention2.ui.audition.AuditionAct;
import zenvivik.com.cn.superattention2.ui.audition.MistakenActivity;
import zenvivik.com.cn.superattention2.ui.main.MainAct;

/** The background music the home screen starts, as the home and training screens pause and resume it. */
public class MusicServiceTest extends HomeHost {
    @Test
    public void homeScreenStartsTheServiceThatLoopsTheHomeMusic() {
        SPUtils.getInstance().put("check_first", false);
        launch(MainAct.class);
        BackgroundMuiscService music = startMusicService();
        // The last source handed to a player is the home music asset, and the player loops. So
        // after three clip lengths plus 10 ms it is still started rather than completed.
        assertEquals(assetSource("music/MyHome.mp3"), played.get(played.size() - 1));
        assertTrue(musicPlayer(music).isLooping());
        idle(3 * CLIP_MS + 10);
        assertEquals(ShadowMediaPlayer.State.STARTED, musicState(music));
    }

    @Test
    public void leavingTheAppPausesTheMusicAndReturningResumesIt() {
        ActivityController<MainAct> main =
                control(new Intent(RuntimeEnvironment.getApplication(), MainAct.class), MainAct.class);
        BackgroundMuiscService music = startMusicService();
        // Stopping the only screen pauses the player, and restarting and resuming it starts the
        // player again.
        main.pause().stop();
        assertEquals(ShadowMediaPlayer.State.PAUSED, musicState(music));
        main.restart().resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, musicState(music));
    }

    @Test
    public void returningToATrainingScreenResumesTheMusicUnlessItsRoundSilencedIt() {
        SPUtils.getInstance().put("check_first", false);
        skipGuide(MistakenActivity.class);
        MainAct main = launch(MainAct.class);
        BackgroundMuiscService music = startMusicService();
        main.findViewById(R.id.audition_train).performClick();
        ActivityController<AuditionAct> menu = control(nextStarted(), AuditionAct.class);
        menu.get().findViewById(R.id.btn_mistaken).performClick();
        ActivityController<MistakenActivity> game = control(nextStarted(), MistakenActivity.class);
        // Home and menu are both stopped, so from here on only the game's lifecycle steps move the
        // music.
        controllerOf(main).pause().stop();
        menu.pause().stop();
        awaitAsync();

        game.pause().stop();
        assertEquals(ShadowMediaPlayer.State.PAUSED, musicState(music));
        game.restart().resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, musicState(music));

        // After the round has started, leaving and returning to the game leaves the music paused,
        // unlike the same steps before the round.
        startFromIntro();
        game.pause().stop();
        game.restart().resume();
        assertEquals(ShadowMediaPlayer.State.PAUSED, musicState(music));
    }
}
