/*
 * Reads the poerty_sort.json asset into a PoetryBean without keeping any state. The parsed result
 * reaches callers only inside the event it posts.
 */
package zenvivik.com.cn.superattention2.data;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.PoetryBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * Parses the poem data off the UI thread and delivers it inside GameEvent(DATA_INITED) on the UI thread; on
 * IOException no event is posted.
 */
public class PoetrySortData {

    /**
     * Each call starts a new background parse and posts its own event, so two calls give two
     * DATA_INITED events with separate PoetryBean objects. The context must be an Activity,
     * because it is cast to post back to the UI thread.
     */
    public static void getData(final Context context) {
        AppUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                try (InputStream inputStream = context.getAssets().open("json/poerty_sort.json")) {
                    byte[]      data        = new byte[inputStream.available()];
                    inputStream.read(data);
                    String      s           = new String(data, "utf-8");
                    // Declared final so the inner Runnable can capture it and pass it along with
                    // the event.
                    final PoetryBean mPoetryBean = JSON.parseObject(s, PoetryBean.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.getBus().post(new GameEvent(GameEvent.DATA_INITED, mPoetryBean));
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
