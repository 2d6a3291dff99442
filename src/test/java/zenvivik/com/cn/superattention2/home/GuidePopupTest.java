/*
 * Robolectric tests for the home screen's guide popup. HomeHost records every MediaPlayer source
 * in played and makes each clip last CLIP_MS, so idling CLIP_MS lets one narration clip finish.
 * The tests check that the first start opens the guide by itself and marks check_first as false,
 * while later starts do not. They also check that the guide button opens and closes the guide
 * while the background music pauses and resumes, that the guide steps through five pictures with
 * matching narration, and that skip stops the narration.
 */
package zenvivik.com.cn.superattention2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.service.BackgroundMuiscService;
import zenvivik.com.cn.superattention2.ui.main.MainAct;

/** The guide popup of the home screen: its first-start opening, its slides, narration and music. */
public class GuidePopupTest extends HomeHost {
    /**
     * Slide pictures in the order they are shown. Slide i is paired with the narration
     * sound/guide/guide_0(i+1).mp3.
     */
    private static final int[] PICTURES = {
            R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03, R.drawable.guide_04, R.drawable.guide_05};

    @Test
    public void firstStartOpensTheGuideAfterASecondAndLaterStartsDoNot() {
        MainAct first = launch(MainAct.class);
        // The guide opens between 900 ms and 1100 ms after launch: no popup exists at the first
        // check, one is showing at the second.
        idle(900);
        assertNull(latestPopup());
        idle(200);
        assertTrue(latestPopup().isShowing());
        assertFalse(SPUtils.getInstance().getBoolean("check_first", true));
        latestPopup().getContentView().findViewById(R.id.btn_skip_guide).performClick();

        MainAct second = launch(MainAct.class);
        idle(3000);
        // A null guidePopupWindow field shows the second start never built the guide.
        assertNull(ReflectionHelpers.getField(second, "guidePopupWindow"));
        assertFalse(first.isFinishing());
    }

    @Test
    public void guideButtonOpensAndClosesItAndTheMusicPausesMeanwhile() {
        // Setting check_first to false keeps the guide from opening by itself, so the button alone
        // opens it.
        SPUtils.getInstance().put("check_first", false);
        MainAct main = launch(MainAct.class);
        BackgroundMuiscService music = startMusicService();

        main.findViewById(R.id.btn_guide).performClick();
        PopupWindow guide = latestPopup();
        assertTrue(guide.isShowing());
        assertEquals(ShadowMediaPlayer.State.PAUSED, musicState(music));

        main.findViewById(R.id.btn_guide).performClick();
        assertFalse(guide.isShowing());
        assertEquals(ShadowMediaPlayer.State.STARTED, musicState(music));
    }

    @Test
    public void guideStepsThroughItsPicturesWithNarrationAndEndsOnItsStartButton() {
        SPUtils.getInstance().put("check_first", false);
        MainAct main = launch(MainAct.class);
        BackgroundMuiscService music = startMusicService();
        main.findViewById(R.id.btn_guide).performClick();
        PopupWindow guide = latestPopup();
        View picture = guide.getContentView().findViewById(R.id.bg);
        View skip = guide.getContentView().findViewById(R.id.btn_skip_guide);
        View start = guide.getContentView().findViewById(R.id.btn_guide_start);

        for (int i = 0; i < PICTURES.length; i++) {
            assertEquals(PICTURES[i], shadowOf(picture.getBackground()).getCreatedFromResId());
            // The newest source given to MediaPlayer must be this slide's narration.
            assertEquals(assetSource("sound/guide/guide_0" + (i + 1) + ".mp3"), played.get(played.size() - 1));
            boolean last = i == PICTURES.length - 1;
            // Only the last slide shows the start button in place of skip.
            assertEquals(last ? View.VISIBLE : View.GONE, start.getVisibility());
            assertEquals(last ? View.GONE : View.VISIBLE, skip.getVisibility());
            // Idling one clip's length lets the narration finish and the next slide appear.
            idle(CLIP_MS);
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(guide.isShowing());

        start.performClick();
        assertFalse(guide.isShowing());
        assertEquals(ShadowMediaPlayer.State.STARTED, musicState(music));
    }

    @Test
    public void skipClosesTheGuideAndStopsItsNarration() {
        SPUtils.getInstance().put("check_first", false);
        MainAct main = launch(MainAct.class);
        BackgroundMuiscService music = startMusicService();
        main.findViewById(R.id.btn_guide).performClick();
        PopupWindow guide = latestPopup();
        // One clip's length is idled before the sounds are counted, to get a baseline.
        idle(CLIP_MS);
        int sounds = played.size();

        guide.getContentView().findViewById(R.id.btn_skip_guide).performClick();
        assertFalse(guide.isShowing());
        // Three more clips' worth of time add no sound to played, so skipping ended the narration.
        idle(3 * CLIP_MS);
        assertEquals(sounds, played.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, musicState(music));
    }
}
