/*
 * Drives the home screen through a launched MainAct. Most tests click a view by id, then check one
 * of three things: which activity follow() yields, a popup's showing state and content alpha after
 * set idle times, or the state of the music player and App.musicState. The tile test instead
 * builds a tile from an attribute set, lays it out in a 300 by 300 frame and records its draw
 * calls on a canvas. The tests share no fields, and each starts from its own launch.
 */
package zenvivik.com.cn.superattention2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.framework.ui.customview.ClickBoundLayout;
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
        // The same MainAct is clicked four times. Each follow() is checked before the next click,
        // so each assertion matches the activity that click started.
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
    public void aTileWithoutBackgroundDrawsItsImageAndText() {
        MainAct main = launch(MainAct.class);
        ClickBoundLayout tile = new ClickBoundLayout(main, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.b_image, "@drawable/icon_menu").addAttribute(R.attr.f_text, "视觉训练")
                .addAttribute(R.attr.i_textSize, "28sp").build());
        FrameLayout parent = new FrameLayout(main);
        parent.addView(tile, 300, 300);
        // Or-ing the size with EXACTLY builds a measure spec directly, because the mode sits in
        // the top bits and 300 fits in the size bits. Both dimensions are forced to exactly 300.
        parent.measure(300 | View.MeasureSpec.EXACTLY, 300 | View.MeasureSpec.EXACTLY);
        parent.layout(0, 0, 300, 300);
        List<String> drawn = new ArrayList<>();
        // Only these two overloads are overridden. They record into drawn in call order, while
        // every other drawing goes to the real bitmap unrecorded. So the list must hold one image
        // draw followed by the tile's text and nothing from a background.
        parent.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add("image");
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals(Arrays.asList("image", "视觉训练"), drawn);
    }

    @Test
    public void infoTileOpensItsPopupAndBackFadesItOut() {
        MainAct main = launch(MainAct.class);
        main.findViewById(R.id.niuyun_icon).performClick();
        PopupWindow info = latestPopup();
        assertTrue(info.isShowing());
        // 500 ms lets the fade-in finish, so the content is fully opaque.
        idle(500);
        assertEquals(1f, info.getContentView().getAlpha(), 0.01f);

        // The first back press only starts the fade-out. The popup still shows right after it, and
        // 400 ms later it is dismissed with alpha 0 and the activity is not finishing. Only the
        // second back press finishes the activity.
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

        // Each click on the sound box flips both the player state and App.musicState, so a second
        // click returns both to playing.
        main.findViewById(R.id.cb_sound).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, musicState(music));
        assertEquals(MusicHelper.MediaState.PAUSE, App.musicState);

        main.findViewById(R.id.cb_sound).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, musicState(music));
        assertEquals(MusicHelper.MediaState.PLAYING, App.musicState);
    }
}
