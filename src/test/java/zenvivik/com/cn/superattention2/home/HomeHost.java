package zenvivik.com.cn.superattention2.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import zenvivik.com.cn.superattention2.AppHost;
import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.engine.MySqliteOpenHelper;
import zenvivik.com.cn.superattention2.service.BackgroundMuiscService;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.main.AttentionTestAct;
import zenvivik.com.cn.superattention2.ui.main.AttentionTestGame;
import zenvivik.com.cn.superattention2.ui.main.MainAct;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

/**
 * The host's part for the home screen, menu and training screen tests: every test starts as a
 * fresh install in a fresh process would (empty preferences and database, no screen counted as
 * shown yet, music on), the music service the app starts is created as Android would, the sounds
 * it plays are recorded by asset, and the app's database threads are waited for.
 */
public abstract class HomeHost extends AppHost {
    /** The sounds MediaPlayer was given, in order, as {@link #assetSource(String)} names them. */
    protected final List<DataSource> played = new ArrayList<>();

    /** Time enough for one frame: a screen just started is laid out and attached. */
    protected static final int FRAME_MS = 20;

    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void freshInstall() {
        App.musicState = MusicHelper.MediaState.PLAYING;
        ReflectionHelpers.setStaticField(MySqliteOpenHelper.class, "sqlHelper", null);
        ReflectionHelpers.setStaticField(Indicator.class, "DRAW_ORDER", 1);
        Object lifecycle = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.blankj.utilcode.util.UtilsActivityLifecycleImpl"),
                "INSTANCE");
        ReflectionHelpers.setField(lifecycle, "mForegroundCount", 0);
        ReflectionHelpers.setField(lifecycle, "mConfigCount", 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
        });
    }

    @After
    public void stopOwnParts() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    /** Starts an activity whose life cycle the test drives itself (leaving and returning to it). */
    protected <T extends Activity> ActivityController<T> control(Intent intent, Class<T> cls) {
        ActivityController<T> controller = start(intent, cls);
        idle(FRAME_MS);
        return controller;
    }

    /** The intent of the activity the app last asked to start. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates the background music service the app last asked to start, as Android would. */
    protected BackgroundMuiscService startMusicService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null
                || !BackgroundMuiscService.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the music service was not started: " + intent);
        }
        ServiceController<BackgroundMuiscService> controller =
                Robolectric.buildService(BackgroundMuiscService.class, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /** The state of the player the background music plays on. */
    protected static ShadowMediaPlayer.State musicState(BackgroundMuiscService service) {
        return shadowOf(musicPlayer(service)).getState();
    }

    /** The player the background music plays on. */
    protected static MediaPlayer musicPlayer(BackgroundMuiscService service) {
        MusicHelper helper = ReflectionHelpers.getField(service, "musicHelper");
        return helper.getPlayer();
    }

    /**
     * Waits for the app's background database threads, then runs what they posted back. (Game
     * loops, which run on such threads too, are left alone.)
     */
    protected static void awaitAsync() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread != Thread.currentThread() && thread.getName().matches("Thread-\\d+")
                    && !Arrays.toString(entry.getValue()).contains(".superattention2.ui.")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        idle(0);
    }

    /** The first shown text view under a view whose text is exactly the given one, or null. */
    protected static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the attention test from the home screen of a returning user, as a user would. */
    protected AttentionTestAct openAttentionTest() {
        SPUtils.getInstance().put("check_first", false);
        MainAct main = launch(MainAct.class);
        main.findViewById(R.id.attention_test).performClick();
        AttentionTestAct test = (AttentionTestAct) follow();
        idle(FRAME_MS);
        return test;
    }

    /** Taps the start button of the intro popup a training screen shows. */
    protected static void startFromIntro() {
        idle(FRAME_MS);
        PopupWindow intro = latestPopup();
        if (intro == null || !intro.isShowing() || intro.getContentView().findViewById(R.id.btn_alert_start) == null) {
            throw new AssertionError("no intro popup is showing");
        }
        intro.getContentView().findViewById(R.id.btn_alert_start).performClick();
        idle(0);
    }

    /** The number board of the attention test. */
    protected static AttentionTestGame board(Activity activity) {
        ViewGroup left = activity.findViewById(R.id.leftContent);
        return (AttentionTestGame) left.getChildAt(0);
    }

    /** The cell of the attention test's board that shows a number. */
    protected static TextView cell(Activity activity, int number) {
        TextView cell = findText(board(activity), String.valueOf(number));
        if (cell == null) {
            throw new AssertionError("no cell " + number);
        }
        return cell;
    }

    /** Taps the numbers from..to of the attention test's board in order. */
    protected static void tapInOrder(Activity activity, int from, int to) {
        for (int n = from; n <= to; n++) {
            cell(activity, n).performClick();
        }
        idle(0);
    }

    /** Taps the last number of the board, which is wrong until the end of a round, some times. */
    protected static void tapWrong(Activity activity, int times) {
        for (int i = 0; i < times; i++) {
            cell(activity, 81).performClick();
        }
        idle(0);
    }

    /** The info lines of a training screen. */
    protected static List<String> infoLines(Activity activity) {
        return visibleTexts(activity.findViewById(R.id.ll_info));
    }

    /** Taps the control row of a training screen that shows a text. */
    protected static void tapRow(Activity activity, String text) {
        TextView label = findText(activity.findViewById(R.id.ll_control), text);
        if (label == null) {
            throw new AssertionError("no control row " + text);
        }
        ((View) label.getParent()).performClick();
        idle(0);
    }

    /** The filled rows of a statistics popup: order, level, time and result of each. */
    protected static List<String> statisticsRows(PopupWindow statistics) {
        ViewGroup list = statistics.getContentView().findViewById(R.id.ll_list);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String order = ((TextView) row.findViewById(R.id.tv_order)).getText().toString();
            if (!order.isEmpty()) {
                rows.add(order + " " + ((TextView) row.findViewById(R.id.tv_level)).getText()
                        + " " + ((TextView) row.findViewById(R.id.tv_elapsed_time)).getText()
                        + " " + ((TextView) row.findViewById(R.id.tv_grade)).getText());
            }
        }
        return rows;
    }
}
