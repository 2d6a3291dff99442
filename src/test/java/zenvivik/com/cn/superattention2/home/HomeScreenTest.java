package zenvivik.com.cn.superattention2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.service.BackgroundMuiscService;
import zenvivik.com.cn.superattention2.ui.audition.AuditionAct;
import zenvivik.com.cn.superattention2.ui.colligate.ColligateAct;
import zenvivik.com.cn.superattention2.ui.login.SettingActivity;
import zenvivik.com.cn.superattention2.ui.main.AttentionTestAct;
import zenvivik.com.cn.superattention2.ui.main.MainAct;
import zenvivik.com.cn.superattention2.ui.visual.VisualAct;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

/** The home screen: its four tiles, the info tile, the setting button and the sound box. */
public class HomeScreenTest extends HomeHost {
    @Test
    public void tilesOpenTheAttentionTestAndTheThreeMenus() {
        MainAct main = launch(MainAct.class);
        main.findViewById(R.id.attention_test).performClick();
        assertTrue(follow() instanceof AttentionTestAct);
        main.findViewById(R.id.colligate_train).performClick();
        assertTrue(follow() instanceof ColligateAct);
        main.findViewById(R.id.visual_train).performClick();
        assertTrue(follow() instanceof VisualAct);
        main.findViewById(R.id.audition_train).performClick();
        assertTrue(follow() instanceof AuditionAct);
    }

    @Test
    public void infoTileOpensItsPopupAndBackFadesItOut() {
        MainAct main = launch(MainAct.class);
        main.findViewById(R.id.niuyun_icon).performClick();
        PopupWindow info = latestPopup();
        assertTrue(info.isShowing());
        idle(500);
        assertEquals(1f, info.getContentView().getAlpha(), 0.01f);

        main.onBackPressed();
        assertTrue(info.isShowing());
        idle(400);
        assertFalse(info.isShowing());
        assertEquals(0f, info.getContentView().getAlpha(), 0.01f);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingButtonOpensTheChangePasswordScreen() {
        MainAct main = launch(MainAct.class);
        main.findViewById(R.id.btn_setting).performClick();
        assertTrue(follow() instanceof SettingActivity);
    }

    @Test
    public void soundBoxMutesAndUnmutesTheMusic() {
        MainAct main = launch(MainAct.class);
        BackgroundMuiscService music = startMusicService();
        assertEquals(ShadowMediaPlayer.State.STARTED, musicState(music));

        main.findViewById(R.id.cb_sound).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, musicState(music));
        assertEquals(MusicHelper.MediaState.PAUSE, App.musicState);

        main.findViewById(R.id.cb_sound).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, musicState(music));
        assertEquals(MusicHelper.MediaState.PLAYING, App.musicState);
    }
}
