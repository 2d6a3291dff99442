package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import zenvivik.com.cn.superattention2.AppHost;
import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.engine.MySqliteOpenHelper;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.visual.VisualAct;

/** Opens a visual training screen from its menu button and plays it as a user would. */
abstract class PlayRoundHost extends AppHost {

    /**
     * Starts each test as a first run (the saved preferences outlive a test), with frames coming
     * as the clock moves, as on a device: left running, Robolectric's choreographer carries the
     * clock along with any running animation within a single idle.
     */
    @Before
    public void firstRunAtDisplayPace() {
        SPUtils.getInstance().clear();
        ShadowChoreographer.setPaused(true);
    }

    /** Statistics rows already in the database when the screen was opened. */
    private int rowsBefore;

    /** Opens the visual menu, taps a game's button and follows to the game screen. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openFromMenu(int buttonId) {
        launch(VisualAct.class).findViewById(buttonId).performClick();
        Activity screen = follow();
        rowsBefore = readRows(screen.getClass()).size();
        return (T) screen;
    }

    /** Waits for the screen's intro popup (it shows once the screen is laid out) and taps its start. */
    protected static void tapIntroStart(BaseTrainActivity screen) {
        PopupWindow pop = null;
        for (int i = 0; i < 50 && (pop == null || !pop.isShowing()); i++) {
            idle(20);
            try {
                Field field = BaseTrainActivity.class.getDeclaredField("alertPop");
                field.setAccessible(true);
                pop = (PopupWindow) field.get(screen);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.btn_alert_start).performClick();
        idle(0);
    }

    /** Sends one touch at a point of a view, through the activity's window. */
    protected static void touch(Activity activity, View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(Activity activity, View view, float x, float y) {
        touch(activity, view, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, view, MotionEvent.ACTION_UP, x, y);
    }

    /** Lets time pass frame by frame, as the display paces the app on a device. */
    protected static void play(long ms) {
        for (long t = 0; t < ms; t += 16) {
            idle(16);
        }
    }

    /** Waits for the guide to end, then taps its "I know" button and lets it slide out. */
    protected static void tapGuideEnd(Activity activity) {
        play(600);
        View guider = activity.findViewById(R.id.guider);
        Bitmap iknow = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_iknow);
        tap(activity, guider, guider.getWidth() / 2f,
                guider.getHeight() - 48 * activity.getResources().getDisplayMetrics().density
                        - iknow.getHeight() / 2f);
        play(1000);
    }

    /** Where a view drew its bitmaps in one frame. */
    protected static List<RectF> drawnBitmaps(View view) {
        List<RectF> rects = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                rects.add(new RectF(dst));
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                rects.add(new RectF(dst));
            }
        };
        view.draw(canvas);
        return rects;
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static boolean guideNeeded(Class<? extends Activity> cls) {
        return SPUtils.getInstance().getBoolean(cls.getName() + "_need_guide", true);
    }

    /** The saved success counts of a screen's levels, as "0,a~1,b~2,c". */
    protected static String levelCounts(Class<? extends Activity> cls) {
        return SPUtils.getInstance().getString(cls.getSimpleName() + "_level_succeed_times", "0,1~0,0~0,0");
    }

    /**
     * The statistics rows a screen wrote since it was opened, as "level grade", after waiting up
     * to 5 s for the expected number of rows (they are written off the main thread).
     */
    protected List<String> statisticsRows(Class<? extends Activity> cls, int expected) {
        sleep(200);
        List<String> rows = readRows(cls);
        for (int i = 0; i < 24 && rows.size() < rowsBefore + expected; i++) {
            sleep(200);
            rows = readRows(cls);
        }
        return rows.subList(Math.min(rowsBefore, rows.size()), rows.size());
    }

    private static List<String> readRows(Class<? extends Activity> cls) {
        List<String> rows = new ArrayList<>();
        try {
            SQLiteDatabase db = MySqliteOpenHelper.getSqlHelper(RuntimeEnvironment.getApplication())
                    .getReadableDatabase();
            Cursor cursor = db.query("statistical", new String[]{"level", "grade"}, "type=?",
                    new String[]{cls.getSimpleName()}, null, null, null);
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1));
            }
            cursor.close();
        } catch (RuntimeException e) {
            // The writer closes the shared database after each insert; read again later.
        }
        return rows;
    }
}
