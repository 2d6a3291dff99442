package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertNotNull;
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
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import zenvivik.com.cn.superattention2.AppHost;
import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.engine.MySqliteOpenHelper;
import zenvivik.com.cn.superattention2.ui.visual.VisualAct;

/** What the visual games' tests share: the menu, the intro popup, touches, and the round records. */
abstract class GameScreenHost extends AppHost {

    /**
     * Frames come with the clock, as on a device: left running, Robolectric's choreographer moves
     * the clock on by a frame whenever one is asked for, so a running animation carries the clock
     * (and the game timers) along within a single idle.
     */
    @Before
    public void firstRun() {
        ShadowChoreographer.setPaused(true);
        firstRow = lastRowId() + 1;
    }

    /** The app's statistics database outlives a test too: rows from this row id on are this test's. */
    private static long firstRow;

    /** Opens a game from its button on the visual menu, as a player would. */
    protected <T extends Activity> T openFromMenu(int buttonId, Class<T> cls) {
        Activity menu = launch(VisualAct.class);
        menu.findViewById(buttonId).performClick();
        Activity screen = follow();
        assertTrue("opened " + screen, cls.isInstance(screen));
        // the first frames lay the screen out and show its intro
        frames(100);
        return cls.cast(screen);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the clock run frame by frame, as a device shows frames every 16 ms. */
    protected static void frames(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            idle(Math.min(16, millis - passed));
        }
    }

    /** Presses the start button of the intro popup on screen. */
    protected static void pressStart() {
        PopupWindow intro = latestPopup();
        assertNotNull(intro);
        assertTrue(intro.isShowing());
        intro.getContentView().findViewById(R.id.btn_alert_start).performClick();
        idle(0);
    }

    /** A control row of a training screen's right panel (0 restart, 1 help, 2 level, 3 statistics). */
    protected static View controlRow(Activity screen, int index) {
        ViewGroup rows = screen.findViewById(R.id.ll_control);
        // every row is followed by a divider line
        return rows.getChildAt(index * 2);
    }

    /** The text of the info line at index on a training screen's right panel. */
    protected static String infoLine(Activity screen, int index) {
        ViewGroup lines = screen.findViewById(R.id.ll_info);
        return ((TextView) lines.getChildAt(index)).getText().toString();
    }

    /** A tap at window coordinates, delivered to the screen as a finger would. */
    protected static void tap(Activity screen, float x, float y) {
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    /** A tap at a point of a view. */
    protected static void tap(Activity screen, View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(screen, at[0] + x, at[1] + y);
    }

    /** A tap on the middle of a view. */
    protected static void tapView(Activity screen, View view) {
        tap(screen, view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    protected static void touch(Activity screen, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
    }

    /** An event of several fingers with the given pointer ids, at x0, y0, x1, y1, ... */
    protected static void fingers(Activity screen, int action, int[] ids, float... xy) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = ids[i];
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, ids.length, pointers, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch at a point of a view, through the screen's window. */
    protected static void touch(Activity screen, View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(screen, action, at[0] + x, at[1] + y);
    }

    /** Idles past the guide's slide-in, so its first step is on screen. */
    protected static void waitForGuide(Activity screen) {
        frames(1000);
        assertTrue("guide shown", screen.findViewById(R.id.guider).getVisibility() == View.VISIBLE);
    }

    /** Taps the guide's closing "I know" button, centred 48 dp above its bottom, and idles past its slide-out. */
    protected static void tapIKnow(Activity screen) {
        View guider = screen.findViewById(R.id.guider);
        int height = BitmapFactory.decodeResource(screen.getResources(), R.drawable.icon_iknow).getHeight();
        int[] at = new int[2];
        guider.getLocationInWindow(at);
        tap(screen, at[0] + guider.getWidth() / 2f, at[1] + guider.getHeight() - SizeUtils.dp2px(48) - height / 2f);
        frames(1000);
        assertTrue("guide closed", guider.getVisibility() == View.GONE);
    }

    /** The saved success counts of a game, as "0,a~1,b~2,c". */
    protected static String levelCounts(Class<? extends Activity> cls) {
        return SPUtils.getInstance().getString(cls.getSimpleName() + "_level_succeed_times", "");
    }

    /**
     * The statistics rows a game wrote in this test as "level grade", once at least count of them
     * are written (they are written on a worker thread); each must hold its elapsed seconds.
     */
    protected static List<String> statisticsRows(Class<? extends Activity> cls, int count) {
        List<String> rows = new ArrayList<>();
        long until = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < until) {
            rows = readRows(cls.getSimpleName());
            if (rows.size() >= count) {
                return rows;
            }
            sleep(20);
        }
        return rows;
    }

    /** The texts of the statistics popup, once the rows read on a worker thread show the text. */
    protected static List<String> shownOnceRead(PopupWindow statistics, String text) {
        List<String> shown = visibleTexts(statistics.getContentView());
        for (long until = System.currentTimeMillis() + 5000; !shown.contains(text) && System.currentTimeMillis() < until; ) {
            sleep(10);
            frames(16);
            shown = visibleTexts(statistics.getContentView());
        }
        return shown;
    }

    private static SQLiteDatabase database() {
        // the app keeps one database helper for all its screens: read where it writes
        String path = MySqliteOpenHelper.getSqlHelper(RuntimeEnvironment.getApplication())
                .getReadableDatabase().getPath();
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    private static long lastRowId() {
        try (SQLiteDatabase db = database();
             Cursor cursor = db.rawQuery("select ifnull(max(rowid), 0) from statistical", null)) {
            cursor.moveToNext();
            return cursor.getLong(0);
        }
    }

    private static List<String> readRows(String type) {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = database();
             Cursor cursor = db.query("statistical", new String[]{"level", "elapsed_time", "grade"},
                     "type=? and rowid>=?", new String[]{type, "" + firstRow}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                assertTrue(cursor.getString(1), cursor.getString(1).matches("[0-9]+"));
                rows.add(cursor.getString(0) + " " + cursor.getString(2));
            }
        }
        return rows;
    }

    /** A private field of the app's object, read as a player reads the screen. */
    @SuppressWarnings("unchecked")
    protected static <T> T shown(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /**
     * Waits real time while a game thread moves, letting the clock follow and drawing a frame of
     * the game every 16 ms, as Android would.
     */
    protected static void play(View game, long millis) {
        long start = System.currentTimeMillis();
        long shown = 0;
        while (shown < millis) {
            sleep(16);
            long now = Math.min(millis, System.currentTimeMillis() - start);
            for (; shown < now; shown += 16) {
                idle(16);
            }
            drawFrame(game);
        }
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
}
