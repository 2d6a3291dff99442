/*
 * Supplies one random audio item per level from the parsed omission.json asset. The constructor
 * only starts the background parse, and omissionBean stays unset until that work finishes. getData
 * dereferences omissionBean, so it belongs after the DATA_INITED event.
 */
package zenvivik.com.cn.superattention2.data;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.OmissionBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * Loads the omission-audio items from assets off the UI thread and posts GameEvent(DATA_INITED) once they
 * are parsed.
 */
public class OmissionData {
    public static final String PATH_PREFIX = "sound/omission/";
    private final Random random;
    private Context     context;
    private OmissionBean omissionBean;

    /**
     * Context must be an Activity; the worker casts it to run the event post on the UI thread.
     */
    public OmissionData(final Context context) {
        this.random = new Random();
        this.context = context;
        AppUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // Reads the entire asset into one buffer sized by available(), decodes it as UTF-8
                // and lets fastjson map it onto OmissionBean. On IOException the trace is printed
                // and no event follows.
                try (InputStream inputStream = context.getAssets().open("json/omission.json")) {
                    byte[]      data        = new byte[inputStream.available()];
                    inputStream.read(data);
                    String      json        = new String(data, "utf-8");
                    omissionBean = JSON.parseObject(json, OmissionBean.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.getBus().post(new GameEvent(GameEvent.DATA_INITED));
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Levels 0 to 2 choose a uniformly random item from level_01, level_02 or level_03, and other
     * levels yield null. An empty level list makes nextInt throw IllegalArgumentException.
     */
    public OmissionBean.AuditionItem getData(int level) {
        switch (level) {
            case 0://低级
                return omissionBean.level_01.get(random.nextInt(omissionBean.level_01.size()));
            case 1://中级
                return omissionBean.level_02.get(random.nextInt(omissionBean.level_02.size()));
            case 2://高级
                return omissionBean.level_03.get(random.nextInt(omissionBean.level_03.size()));
            default:
                return null;
        }
    }


}
