/*
 * Static helpers used across the app: starting activities with a fade, starting services, listing
 * asset files, running work on a new thread, drawing a border, converting arrays and strings to
 * lists, finding a padded view's centre, shuffling and reading the device's Android ID. The nested
 * Log class writes everything under one tag, and the other nested classes forward to the blankj
 * utilcode library.
 */
package zenvivik.com.cn.superattention2.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.Settings;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 常用工具
 */
public class AppUtils {
    private static final String TAG = "superattention2";

    public static void startActivity(Context context, Class<? extends Activity> cls) {
        context.startActivity(new Intent(context, cls));
        // overridePendingTransition affects the transition just requested, so it has to follow
        // startActivity; a non-Activity context keeps the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static void startService(Context context, Class<? extends Service> cls) {
        context.startService(new Intent(context, cls));
    }

    /**
     * assets下某目录的文件名, 按名称排序; 出错时返回空数组
     */
    public static String[] getAssetsFileList(Context context, String dir) {
        try {
            String[] files = context.getAssets().list(dir);
            // AssetManager.list can return null, and both that and an IOException give an empty
            // array, so callers can loop without checks.
            if (files == null) {
                return new String[0];
            }
            // Sorting is by String order, so "10.png" comes before "2.png"; numbered names need
            // zero padding to keep numeric order.
            Arrays.sort(files);
            return files;
        } catch (IOException e) {
            Log.e(e);
            return new String[0];
        }
    }

    public static int getDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 在新线程中执行
     */
    public static Thread runAsync(Runnable runnable) {
        // The thread is returned already started, so callers may join or interrupt it but must not
        // call start again.
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }

    public static void drawBorder(Canvas canvas, Paint paint, View view) {
        // The paint's style is saved and restored, so a caller's fill paint keeps filling after
        // the border is drawn.
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        // The rectangle runs from 0,0 to the view's own size, so the canvas must be in the view's
        // coordinates, as in onDraw.
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), paint);
        paint.setStyle(style);
    }

    public static ArrayList<Integer> intArrayToList(int[] array) {
        ArrayList<Integer> list = new ArrayList<>(array.length);
        for (int i : array) {
            list.add(i);
        }
        return list;
    }

    /**
     * view除去padding后的中心点(相对view自身)
     */
    public static int[] getViewCenterExceptPadding(View view) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        // Example: width 100, paddingLeft 10 and paddingRight 30 give 10 + (100 - 10 - 30) / 2 =
        // 40; integer division rounds odd sizes down.
        return new int[]{left + (view.getWidth() - left - view.getPaddingRight()) / 2,
                top + (view.getHeight() - top - view.getPaddingBottom()) / 2};
    }

    /**
     * 打乱顺序, 返回新的list, 原list不变
     */
    public static <T> List<T> shuffle(List<T> list) {
        List<T> result = new ArrayList<>(list);
        // Uses Collections.shuffle's default random source, so the order differs from call to call
        // and cannot be reproduced with a seed.
        Collections.shuffle(result);
        return result;
    }

    public static ArrayList<String> strToArrayList(String str) {
        ArrayList<String> list = new ArrayList<>(str.length());
        for (int i = 0; i < str.length(); i++) {
            // Splits by char, so a character outside the Basic Multilingual Plane becomes two
            // separate surrogate entries.
            list.add(String.valueOf(str.charAt(i)));
        }
        return list;
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID can change after a factory reset, so it does not identify a device
        // permanently.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static class Log {
        public static void i(Object msg) {
            android.util.Log.i(TAG, String.valueOf(msg));
        }

        public static void e(Throwable e) {
            // String.valueOf turns a null message into the text "null", so an exception without a
            // message can still be logged.
            android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    public static class AppUtils_ {
        public static boolean isAppOnForeground(Context context) {
            return com.blankj.utilcode.util.AppUtils.isAppForeground();
        }
    }

    public static class ScreenUtils {
        public static int getScreenWidth(Context context) {
            return com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
        }

        public static int getScreenHeight(Context context) {
            return com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
        }
    }

    public static class DensityUtils {
        public static int dp2px(Context context, float dp) {
            // utilcode multiplies by the screen density and rounds, so 2 dp at a density of 2.0
            // gives 4 px.
            return com.blankj.utilcode.util.SizeUtils.dp2px(dp);
        }
    }
}
