/*
 * Runs a timed jigsaw training game with three levels. initLeftContent builds a JigsawGame and
 * adds it to the root view. getData picks a random layout for the current level and sets the time
 * limit; the result is passed to the game on every restart or level change. Game events arrive
 * through an Otto subscription and update the three info lines, record statistics and show the
 * success or fail popup. Each control button cancels the running game before it shows a popup, and
 * that popup's listener starts a new round. onDestroy releases the game and any popup still open.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.VisualGameInfo;
import zenvivik.com.cn.superattention2.data.JigsawData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class JigsawActivity extends BaseTrainActivity {


    private JigsawGame game;
    private Random random;
    private PopupWindow levelPop;
    private PopupWindow statisticsPop;
    private SoftReference<PopupWindow> failPop;
    private SoftReference<PopupWindow> successPop;
    private GameInfoBean gameInfoBean;
    private int currentData[];
    private ArrayList<Integer> pics;
    private int totalTime;
    private long startTime;
    private JigsawData.HeightLevelData heightLevelData = new JigsawData.HeightLevelData();
    private JigsawData.MiddleLevelData middleLevelData = new JigsawData.MiddleLevelData();
    private JigsawData.LowLevelData lowLevelData = new JigsawData.LowLevelData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set during the inherited
        // creation step.
        trainNeedGuide = false;
        super.onCreate(savedInstanceState);
        onDataInited();
        setBackgroundColor(0xff439337);
    }

    @Override
    @Subscribe
    public void onGameEvent(GameEvent event) {
        switch (event.eventType) {
            // startTime is taken here, so elapsed time excludes any delay before the start. The
            // labels use level 0, level 1 and anything else for the three levels, and the current
            // time limit and piece count.
            case GameEvent.START_DELAYED:
                startTime = System.currentTimeMillis();
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "" + totalTime));
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + pics.size()));
                break;
            case GameEvent.START:
                // The time limit reported by the game replaces the value that getData set.
                totalTime = event.intData;
                break;
            case GameEvent.TIME_UPDATE:
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "" + event.intData));
                break;
            case GameEvent.SUCCESS:
                // Elapsed time is rounded up to whole seconds: 12.3 s gives 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / (double) 1000);
                saveStatisticsBeanToDb(true);
                // Dismissing the success popup deals a new layout at the current level and
                // restarts.
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        game.restart(currentLevel, getData());
                    }
                });
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL:
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / (double) 1000);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                // intData counts placed pieces, so the line shows what is left: 9 pieces with 4
                // placed gives 5.
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + (pics.size() - event.intData)));
                break;
        }
    }

    @Override
    public String[] getInfoParams() {
        // Level label, time limit in seconds and piece count. These agree with the limits in
        // getData and with the intro text.
        return new String[]{currentLevel == 0 ? "初级" : (currentLevel == 1 ? "中级" : "高级"),
                currentLevel == 0 ? "20" : (currentLevel == 1 ? "45" : "90"),
                currentLevel == 0 ? "9" : (currentLevel == 1 ? "15" : "20")};
    }

    @Override
    public GameInfoBean getGameInfo() {
        gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.OBSERVATION);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_11, "请仔细观察每张拼图之间的联系，将其排列成一张完整的图片。在规定时间内完成，则通过。本训练难度分为三级，通过五次同级训练可解锁下一级训练。\n初级：请在20秒内完成9块拼图\n中级：请在45秒内完成15块拼图\n高级：请在90秒内完成20块拼图"
                , 0xff5e8f33, new OnStartListener() {
            @Override
            public void onStart ()
            {
                // A fresh layout is loaded only when the game reports its data unchanged. Either
                // way, the round then starts.
                if(!game.isDataChanged()) {
                    game.initData(currentLevel, getData());
                }
                game.start();
            }
        });
    }



    /**
     * As side effects, this sets totalTime for the level and replaces currentData and pics. The
     * event handlers read pics.size() as the piece count.
     */
    private ArrayList<Integer> getData() {
        int arr[] = null;
        ArrayList<int[]> data = null;
        switch (currentLevel) {
            case 0:
                totalTime = 20;
                data = lowLevelData.getDatas();
                break;
            case 1:
                totalTime = 45;
                data = middleLevelData.getDatas();
                break;
            case 2:
                totalTime = 90;
                data = heightLevelData.getDatas();
                break;
        }
        // Draws again while the picked array is the same reference as currentData, the layout
        // dealt last time, so the same picture never comes twice in a row.
        do {
            arr = data.get(random.nextInt(data.size()));
        } while (arr == currentData);
        currentData = arr;
        pics = AppUtils.intArrayToList(arr);
        return pics;
    }

    @Override
    public void initLeftContent(ViewGroup leftContent) {
        // Created before the first getData call below, which needs it.
        if (random == null) {
            random = new Random();
        }
        // The game view goes into root, not into the supplied leftContent.
        game = new JigsawGame(this);
        ((ViewGroup) root).addView(game);
        game.initData(currentLevel, getData());
    }

    @Override
    public void onControlClick(View v, int position) {
        switch (position) {
            case 0:
                // A restart always deals a new layout instead of repeating the current one.
                game.restart(currentLevel, getData());
                break;
            case 1:
                // The game is cancelled while the intro is shown; its start button begins a new
                // round.
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    game.cancelGame();
                }
                break;
            case 2:
                // Picking a level closes the popup, switches currentLevel, loads a layout for it
                // and starts at once.
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        levelPop.dismiss();
                        currentLevel = level;
                        game.initData(currentLevel, getData());
                        game.start();
                    }
                }, 0xff439337);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3:
                // Closing the statistics view through its start listener reloads a layout at the
                // current level and starts.
                statisticsPop = PopWindowHelper.getStatisticsPop(this, 0xff439337, new OnStartListener() {
                    @Override
                    public void onStart() {
                        game.initData(currentLevel, getData());
                        game.start();
                    }
                });
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        game.onDestroy();
        // The fail and success popups are held through soft references, so both the reference and
        // what it points to are checked before dismissing.
        synchronized (this) {
            if (failPop != null && failPop.get() != null && failPop.get().isShowing()) {
                failPop.get().dismiss();
                failPop = null;
            }
            if (successPop != null && successPop.get() != null && successPop.get().isShowing()) {
                // The listener is removed first, so dismissing during teardown does not call
                // game.restart.
                successPop.get().setOnDismissListener(null);
                successPop.get().dismiss();
                successPop = null;
            }
            if (statisticsPop != null) {
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing()) {
                    statisticsPop.dismiss();
                }
            }
            if (levelPop != null && levelPop.isShowing()) {
                levelPop.dismiss();
            }
        }
    }

    @Override
    public IGame<?> getGame() {
        return game;
    }

}
