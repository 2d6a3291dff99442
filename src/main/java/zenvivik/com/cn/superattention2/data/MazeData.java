/*
 * Turns maze layouts from the maze.json asset into square grids of 0 and 1 for three levels. The
 * constructor starts the asynchronous parse. getMapData then picks one stored road list for the
 * level and marks each cell whose index appears in it. The pick is random, except at level 0 while
 * the guide flag is set.
 */
package zenvivik.com.cn.superattention2.data;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.MazeBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.ui.visual.MazeActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * Loads maze layouts from assets on a background thread and posts GameEvent(DATA_INITED) once mazeBean is
 * set; getMapData must not run before that event.
 */
public class MazeData  {

    /**
     * One generator, reused by every getMapData call, for the random layout choice.
     */
    private final Random random;
    private Context context;
    private MazeBean mazeBean;

    public MazeData(final Context context) {
        this.context = context;
        this.random = new Random();
        AppUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream. Only IOException is caught here; in that
                // case mazeBean stays null and no event is posted.
                try (InputStream inputStream = context.getAssets().open("json/maze.json")) {
                    byte[] data = new byte[inputStream.available()];
                    inputStream.read(data);
                    String json = new String(data, "utf-8");
                    mazeBean = JSON.parseObject(json, MazeBean.class);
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
     * Levels 0, 1 and 2 give 10x10, 15x15 and 20x20 grids. Any other level leaves row at 0 and
     * returns an empty 0x0 array without reading maze.
     */
    public int[][] getMapData(int level){
        ArrayList<String> maze =null;
        int row = 0;
        switch (level){
            case 0://低级
                // The guide flag is stored under the activity class name and defaults to true when
                // never written, so until it is set to false, level 0 always uses road list index
                // 1.
                String key = MazeActivity.class.getName() + "_need_guide";
                //判断是否需要显示向导，true：需要，false：不需要
                boolean needGuide = SPUtils.getInstance().getBoolean(key,true);
                if (needGuide) {
                    maze = mazeBean.migong_01.getRoads()[1];
                } else {
                    maze = mazeBean.migong_01.getRoads()[random.nextInt(mazeBean.migong_01.getRoads().length)];
                }
                row = 10;
                break;
            case 1://中级
                maze = mazeBean.migong_02.getRoads()[random.nextInt(mazeBean.migong_02.getRoads().length)];
                row = 15;
                break;
            case 2://高级
                maze = mazeBean.migong_03.getRoads()[random.nextInt(mazeBean.migong_03.getRoads().length)];
                row = 20;
                break;
        }
        int[][] map = new int[row][row];
        // Cell i maps to row i/row and column i%row. With row 10, i = 23 becomes map[2][3], which
        // is set to 1 only if the road list holds the exact string "23", since ArrayList.contains
        // compares whole elements with equals.
        for (int i = 0; i < row*row; i++){
            if (maze.contains(""+i))
                map[i/row][i%row]=1;
            else
                map[i/row][i%row]=0;
        }
        return map;
    }
}
