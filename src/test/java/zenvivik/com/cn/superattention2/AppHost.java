package zenvivik.com.cn.superattention2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.PopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.blankj.utilcode.util.SPUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.engine.ApiCenter;

/**
 * Plays the host's part for the app under Robolectric: a landscape tablet screen, media info for
 * MediaPlayer, the account server's address, starting the activities the app asks for, and
 * destroying them at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppHost {
    /** Where the account server's stand-in listens; a system property points it elsewhere. */
    public static final String API_URL = System.getProperty("api.url",
            "http://127.0.0.1:8089/index.php/Android/Attention/");
    /** Length of every clip, as the media info the host registers for MediaPlayer. */
    public static final int CLIP_MS = 1000;

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** utilcode keeps the preferences across the tests of a class: each test starts as a first run. */
    @Before
    public void startHost() {
        SPUtils.getInstance().clear(true);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ApiCenter.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(API_URL);
    }

    /**
     * Destroys the launched activities. One that fails to close is still taken off the app's event
     * bus, so that it cannot answer the events of later tests, and its failure is reported.
     */
    @After
    public void stopHost() {
        RuntimeException failure = null;
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = controllers.get(i);
            if (!controller.get().isDestroyed()) {
                try {
                    if (controller.get().isResumed()) {
                        controller.pause();
                    }
                    controller.stop().destroy();
                } catch (RuntimeException e) {
                    failure = failure == null ? e : failure;
                    try {
                        App.getBus().unregister(controller.get());
                    } catch (IllegalArgumentException notRegistered) {
                        // it had already left the bus
                    }
                }
            }
        }
        idle(0);
        DataSource.reset();
        if (failure != null) {
            throw failure;
        }
    }

    /** The media source of an asset file, as the app hands it to MediaPlayer. */
    protected static DataSource assetSource(String path) {
        try {
            return DataSource.toDataSource("asset@"
                    + RuntimeEnvironment.getApplication().getAssets().openFd(path).getStartOffset());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls), cls);
    }

    private <T extends Activity> T launch(Intent intent, Class<T> cls) {
        ActivityController<T> controller = start(intent, cls);
        idle(0);
        return controller.get();
    }

    /** Starts an activity whose life cycle the test drives itself; it is destroyed after the test. */
    protected <T extends Activity> ActivityController<T> start(Intent intent, Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** The controller of an activity started by launch, follow or start. */
    protected ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Starts the activity the app last asked for, as Android would, or returns null. */
    @SuppressWarnings("unchecked")
    protected Activity follow() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            return launch(intent, (Class<Activity>) Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Marks a training screen's first-run guide as seen, so a round can be played at once. */
    protected static void skipGuide(Class<? extends Activity> cls) {
        SPUtils.getInstance().put(cls.getName() + "_need_guide", false);
    }

    protected static boolean needsGuide(Class<? extends Activity> cls) {
        return SPUtils.getInstance().getBoolean(cls.getName() + "_need_guide", true);
    }

    /** The popup window the app showed last. */
    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Draws one frame of a view, as Android's choreographer would. */
    protected static void drawFrame(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
