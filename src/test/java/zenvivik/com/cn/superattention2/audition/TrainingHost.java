package zenvivik.com.cn.superattention2.audition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import zenvivik.com.cn.superattention2.AppHost;
import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.engine.MySqliteOpenHelper;
import zenvivik.com.cn.superattention2.ui.audition.AuditionAct;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

/**
 * What the training screens' tests share: a fresh start (no saved preferences, music on), opening a
 * training from its menu button, the intro's start button, the info and control rows of the
 * shared frame, taps at a view's place on the screen, and the records a finished round leaves.
 */
public abstract class TrainingHost extends AppHost {

    @Before
    public void freshStart() {
        App.musicState = MusicHelper.MediaState.PLAYING;
    }

    private ActivityController<?> heldMenu;

    /** A menu whose trainings can be opened with openHeld and left again with leave. */
    protected <T extends Activity> T launchHeld(Class<T> menu) {
        ActivityController<T> controller = start(new Intent(RuntimeEnvironment.getApplication(), menu), menu);
        idle(0);
        return controller.get();
    }

    /** Opens a training from a held menu's button; the menu pauses behind it, as on a device. */
    protected <T extends Activity> T openHeld(Activity menu, int button, Class<T> screen) {
        menu.findViewById(button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        heldMenu = controllerOf(menu);
        heldMenu.pause();
        ActivityController<T> controller = start(intent, screen);
        intro();
        return controller.get();
    }

    /** Leaves a training opened with openHeld: the menu comes back, then the training is destroyed. */
    protected void leave(Activity screen) {
        ActivityController<?> training = controllerOf(screen);
        training.pause();
        heldMenu.resume();
        training.stop().destroy();
        idle(0);
    }

    /** Opens a training from its menu button and waits until its data is loaded and its intro shows. */
    protected <T extends Activity> T openFromMenu(Class<? extends Activity> menu, int button, Class<T> screen) {
        launch(menu).findViewById(button).performClick();
        Activity activity = follow();
        assertTrue(String.valueOf(activity), screen.isInstance(activity));
        intro();
        return screen.cast(activity);
    }

    /** The intro popup, once it shows (the screens load their data on another thread first). */
    protected static PopupWindow intro() {
        for (int i = 0; i < 500; i++) {
            PopupWindow pop = latestPopup();
            if (pop != null && pop.isShowing() && pop.getContentView().findViewById(R.id.btn_alert_start) != null) {
                return pop;
            }
            pause(10);
            idle(0);
        }
        throw new AssertionError("the intro popup did not show");
    }

    /** Presses the intro's start button. */
    protected static void start() {
        intro().getContentView().findViewById(R.id.btn_alert_start).performClick();
        idle(0);
    }

    /** The latest popup's content, e.g. a result, level or statistics popup. */
    protected static View shownPopup() {
        PopupWindow pop = latestPopup();
        assertTrue(pop != null && pop.isShowing());
        return pop.getContentView();
    }

    protected static String info(Activity screen, int line) {
        return ((TextView) ((ViewGroup) screen.findViewById(R.id.ll_info)).getChildAt(line)).getText().toString();
    }

    /** Clicks control row 0 (restart), 1 (instructions), 2 (level) or 3 (statistics). */
    protected static void control(Activity screen, int row) {
        // Each row is followed by a divider line.
        ((ViewGroup) screen.findViewById(R.id.ll_control)).getChildAt(2 * row).performClick();
        idle(0);
    }

    /** Touches the middle of a view through the screen's window, as a finger would. */
    protected static void tap(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Lists click their items once the pressed state has shown; then the screen lays out anew.
        idle(300);
        for (int i = 0; i < 20 && screen.getWindow().getDecorView().isLayoutRequested(); i++) {
            idle(50);
        }
    }

    /** Taps the guide's closing button ("I know"), which sits centred 48 dp above the bottom. */
    protected static void closeGuide(Activity screen) {
        View guider = screen.findViewById(R.id.guider);
        idle(600);
        int[] at = new int[2];
        guider.getLocationInWindow(at);
        float density = screen.getResources().getDisplayMetrics().density;
        float x = at[0] + guider.getWidth() / 2f;
        float y = at[1] + guider.getHeight() - 48 * density - 4;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        assertEquals(View.GONE, guider.getVisibility());
    }

    protected static boolean guideShowing(Activity screen) {
        return screen.findViewById(R.id.guider).getVisibility() == View.VISIBLE;
    }

    /** The saved win counts of the three levels, e.g. "0,1~1,0~2,0" after the first win at the first level. */
    protected static String levelCounts(Class<? extends Activity> screen) {
        return SPUtils.getInstance().getString(screen.getSimpleName() + "_level_succeed_times", "0,1~0,0~0,0");
    }

    /** Statistics rows of a screen with a result (成功 or 失败) at a level (初级, 中级, 高级). */
    protected static int rows(Class<? extends Activity> screen, String level, String grade) {
        // Rows are written on another thread: retry while it holds the database.
        for (int i = 0; i < 50; i++) {
            try {
                SQLiteDatabase db = MySqliteOpenHelper.getSqlHelper(RuntimeEnvironment.getApplication())
                        .getReadableDatabase();
                try (Cursor c = db.rawQuery("select count(*) from statistical where type=? and level=? and grade=?",
                        new String[]{screen.getSimpleName(), level, grade})) {
                    c.moveToNext();
                    return c.getInt(0);
                }
            } catch (RuntimeException e) {
                pause(20);
            }
        }
        throw new AssertionError("the statistics table could not be read");
    }

    /** Waits for a round's statistics row to be written: the count goes from before to before + 1. */
    protected static void awaitRow(Class<? extends Activity> screen, String level, String grade, int before) {
        for (int i = 0; i < 100 && rows(screen, level, grade) == before; i++) {
            pause(20);
        }
        assertEquals(before + 1, rows(screen, level, grade));
    }

    /** A data file of the app, read as the answer key. */
    protected static String asset(String path) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T> T asset(String path, Class<T> type) {
        return JSON.parseObject(asset(path), type);
    }

    /**
     * Starts a listening game from its menu button, starts it again from the instructions, leaves
     * it, and checks that the menu's sound box gets back the state from before the first start.
     */
    protected void assertLeavingHandsBackTheSoundState(int button, Class<? extends BaseTrainActivity> game) {
        skipGuide(game);
        AuditionAct menu = launchHeld(AuditionAct.class);
        CheckBox menuSound = menu.findViewById(R.id.cb_sound);
        assertFalse(menuSound.isChecked());
        BaseTrainActivity screen = openHeld(menu, button, game);
        start();
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_sound)).isChecked());
        assertEquals(MusicHelper.MediaState.PAUSE, App.musicState);

        control(screen, 1);
        start();
        leave(screen);
        assertFalse(menuSound.isChecked());
        assertEquals(MusicHelper.MediaState.PLAYING, App.musicState);
    }

    protected static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
