/*
 * Supplies one random audio item per level from the parsed mistaken.json asset. The constructor
 * only starts the background parse, and mistakenBean stays unset until that work finishes. getData
 * dereferences mistakenBean, so callers should wait for the DATA_INITED event before using it.
 */
package zenvivik.com.cn.superattention2.data;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.MistakenBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * Loads the mistaken-audio items from assets off the UI thread and posts GameEvent(DATA_INITED) once they
 * are parsed.
 */
public class MistakenData {

    public static final String PATH_PREFIX = "sound/mistaken/";
    private final Random random;
    private Context context;
    private MistakenBean mistakenBean;

    /**
     * Context must be an Activity, because the background task casts it to post back to the UI
     * thread.
     */
    public MistakenData(final Context context) {
        this.context = context;
        this.random = new Random();
        AppUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // The whole asset is read into a buffer sized by available(), decoded as UTF-8 and
                // mapped onto MistakenBean by fastjson. Only IOException is caught, and then no
                // event is posted.
                try (InputStream inputStream = context.getAssets().open("json/mistaken.json")) {
                    byte[] data = new byte[inputStream.available()];
                    inputStream.read(data);
                    String json = new String(data, "utf-8");
                    mistakenBean = JSON.parseObject(json, MistakenBean.class);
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
     * Levels 0, 1 and 2 pick uniformly from level_01, level_02 or level_03. nextInt throws
     * IllegalArgumentException if the chosen list is empty, and any other level returns null,
     * which the caller has to handle.
     */
    public MistakenBean.AuditionItem getData(int level) {
        switch (level) {
            case 0://低级
                return mistakenBean.level_01.get(random.nextInt(mistakenBean.level_01.size()));
            case 1://中级
                return mistakenBean.level_02.get(random.nextInt(mistakenBean.level_02.size()));
            case 2://高级
                return mistakenBean.level_03.get(random.nextInt(mistakenBean.level_03.size()));
            default:

                return null;

        }
    }
}
