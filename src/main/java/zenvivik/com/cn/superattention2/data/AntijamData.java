/*
 * Parses AntijamBean items from the json/antijam.json asset on a background task, then posts
 * DATA_INITED on the bus from the UI thread. getData should only be called after that event, since
 * the list is null until parsing finishes.
 */
package zenvivik.com.cn.superattention2.data;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AntijamBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class AntijamData {

    private final Context context;
    private List<AntijamBean> antijamList;
    private final static int ITEM_COUNT = 15;
    private final Random random;
    public static final String PATH_PREFIX = "sound/antijam/";

    public AntijamData(final Context context) {
        this.context = context;
        this.random = new Random();
        AppUtils.runAsync(new Runnable() {
            public void run() {
                try (InputStream inputStream = context.getAssets().open("json/antijam.json")) {
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    String antijamListJson = new String(buffer, "utf-8");
                    antijamList = JSON.parseArray(antijamListJson, AntijamBean.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            App.getBus().post(new GameEvent(GameEvent.DATA_INITED));
                        }
                    });
                } catch (IOException e) {
                    // On a read failure no event is posted and the list stays null.
                    e.printStackTrace();
                }
            }
        });
    }

    public List<AntijamBean> getData() {
        // Shuffles the shared list in place and returns a view of its first 15 entries; fewer than
        // 15 items makes subList throw, and a later call reshuffles what an earlier view shows.
        Collections.shuffle(antijamList);
        return antijamList.subList(0, ITEM_COUNT);
    }
}
