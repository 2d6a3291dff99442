/*
 * Hosts the poetry sort training. It places a PoetrySortGame in the left panel and handles that
 * game's GameEvent posts from the Otto bus: it updates four info text slots, plays sounds, shows
 * result popups, saves statistics and drives a three-step guide. The current PoetryBean arrives in
 * a type 8 event, is kept in poetryBean and is passed to every initData and restart. Control
 * buttons restart the round, reopen the intro, change level or show statistics. Paths that open a
 * popup over the game call cancelGame.
 */
package zenvivik.com.cn.superattention2.ui.colligate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.bean.PoetryBean;
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.ColligateGameInfo;
import zenvivik.com.cn.superattention2.data.PoetrySortData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class PoetrySortActivity extends BaseTrainActivity{

    private PoetrySortGame game;
    private PoetryBean poetryBean;
    private Indicator guideIndicator;
    private int guideStep;
    private String count;
    private PopupWindow levelPop;
    private long startTime;
    private PopupWindow statisticsPop;
    private GameInfoBean gameInfoBean;
    private SoftReference<PopupWindow> successPop;
    private SoftReference<PopupWindow> failPop;
    /**
     * This one color is used for the background once data arrives, the intro popup, the level
     * popup and the statistics popup.
     */
    private int color = 0xFF57822F;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PoetrySortData.getData(this);
        // totalTime is 5, the same value written into info slot 1 by getInfoParams and by the type
        // 0 reset.
        totalTime = 5;
    }

    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        // A newly shown guide always starts at step 1.
        guideStep = 1;
        guide(guideStep);
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // When the guide is closed, a fresh round is prepared and started with the current level
        // and bean.
        startGame();
    }

    @Override
    public IGame<?> getGame() {
        return game;
    }

    @Override
    @Subscribe
    @MainThread
    public void onGameEvent(GameEvent gEvent) {
        // tvInfos slots are 0 for the level name, 1 for time, and 2 and 3 for counts. Each is
        // filled through the matching template in gameInfoBean, so getGameInfo must have run
        // before any event arrives.
        switch (gEvent.eventType) {
            case GameEvent.PART_ERROR:
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "" + gEvent.intData));
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + gEvent.intData));
                break;
            case GameEvent.START_DELAYED:
                // startTime is the base for the elapsed seconds computed when the game posts type
                // 3 or 4.
                startTime = System.currentTimeMillis();
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0],
                        currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "5"));
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "0"));
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "0"));
                break;
            case GameEvent.TIME_UPDATE:
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], gEvent.intData + ""));
                break;
            case GameEvent.START:
                // The first type 1 event while no guide is running opens the guider. Later ones
                // advance the guide only if needGuide still holds.
                if(!isGuiding()){
                    showGuider();
                }else if(needGuide()){
                    guide(++guideStep);
                }
                break;
            case GameEvent.FAIL:
                // Elapsed time is rounded up to whole seconds, so 12,300 ms gives ceil(12.3) = 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            case GameEvent.SUCCESS:
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
                saveStatisticsBeanToDb(true);
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // When the success popup is dismissed, a new round starts at the same
                        // level with the same bean.
                        game.restart(currentLevel, poetryBean);
                    }
                });
                saveLevelStageOnSuccess();
                break;
            case GameEvent.DATA_INITED:
                poetryBean = (PoetryBean) gEvent.objData;
                // count is the text size of the first entry in the level's list: level_01 for
                // level 0, level_02 for level 1, and level_03 for any other level.
                count = currentLevel == 0 ? poetryBean.level_01.get(0).text.size() + "" :
                        currentLevel == 1 ? poetryBean.level_02.get(0).text.size() + "" :
                                poetryBean.level_03.get(0).text.size() + "";
                onDataInited();
                setBackgroundColor(color);
                break;

        }
    }
    /**
     * Steps 1 to 3 point the indicator at the view the game returns for that step, and step 1 also
     * highlights the time slot. Any later step hides the finger and ends the guide after 500 ms.
     */
    private void guide(int step) {
        if (step == 1) {
            guider.showTimeElapse(tvInfos[1]);
        }
        if (step <= 3) {
            View guideview = game.getGuideView(step);
            if (guideIndicator == null) {
                // The first call creates the indicator. Later calls move the same one.
                guideIndicator = guider.add(guideview, false)
                        .showFinger(true).bounce().start().substrate();
            } else {
                // The finger is hidden and paused while the indicator moves, then shown and synced
                // to the new target once the move ends 500 ms after the delay.
                guideIndicator.moveTo(guideview).listener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        guideIndicator.showFinger(false).bounce().pause();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        guideIndicator.showFinger(true).bounce().syncTarget().resume();
                    }
                }).delay(500).start();
            }
            // Tapping the indicator calls guide with the next step. This does not change the
            // guideStep field, which only type 1 events advance.
            guideIndicator.clickListener(indicator -> {
                guide(step + 1);
                return false;
            });
        } else {
            guideIndicator.showFinger(false);
            guider.showEnd(500);
        }
    }
    @Override
    public String[] getInfoParams() {
        // These initial values match what the type 0 event writes: the level name, then 5, 0 and
        // 0.
        return new String[]{
                currentLevel == 0 ? "初级" :
                currentLevel == 1 ? "中级" : "高级",
                "5", "0", "0"};
    }

    @Override
    public GameInfoBean getGameInfo() {
        // The bean is also kept in a field because onGameEvent formats every info slot with its
        // templates.
        gameInfoBean = GameInfoData.getGameInfoBean(ColligateGameInfo.POETRY_SORT);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_11,
                "认读界面中出现的古诗，请在诗词顺序被打乱后，在规定时间内重新将其排列正确。" +
                "本训练难度分为三级，通过五次同级训练可解锁下一级训练。",
                color, new OnStartListener() {
                    @Override
                    public void onStart() {
                        // Data is prepared only when none is pending, so a round already set up by
                        // initData is started as it is rather than rebuilt.
                        if (!game.isDataChanged()) {
                            game.initData(currentLevel, poetryBean);
                        }
                        game.start();
                    }
                });
    }

    @Override
    public void onControlClick(View v, int position) {
        switch (position) {
            case 0:
                game.restart(currentLevel, poetryBean);
                break;
            case 1:
                // The intro popup is reopened and the game cancelled only when alertPop exists.
                if(alertPop != null){
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    game.cancelGame();
                }
                break;
            case 2:
                // Choosing a level closes the popup, stores the level and starts a fresh round.
                // The game is cancelled as soon as the popup opens.
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        levelPop.dismiss();
                        currentLevel = level;
                        startGame();
                    }
                }, color);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3:
                // The statistics popup's start callback begins a fresh round. The game is
                // cancelled before the popup is shown.
                statisticsPop = PopWindowHelper.getStatisticsPop(this, color, new OnStartListener() {
                    @Override
                    public void onStart() {
                        startGame();
                    }
                });
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
        }
    }

    /**
     * Always rebuilds the data before starting, unlike the intro popup's start, which reuses
     * pending data.
     */
    private void startGame() {
        game.initData(currentLevel, poetryBean);
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup left) {
        // The game is built and given data here, before any start call.
        game =  new PoetrySortGame(this);
        left.addView(game);
        game.initData(currentLevel, poetryBean);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        game.onDestroy();
        // The soft references may already be cleared. Each popup is dismissed only if the
        // reference, its target and its showing state all hold. The statistics list is always told
        // to clean up, even when its popup is hidden.
        synchronized (this) {
            if (failPop != null && failPop.get() != null && failPop.get().isShowing()) {
                failPop.get().dismiss();
                failPop = null;
            }
            if (successPop != null && successPop.get() != null && successPop.get().isShowing()) {
                successPop.get().setOnDismissListener(null);
                successPop.get().dismiss();
                successPop = null;
            }
            if (levelPop != null && levelPop.isShowing()) levelPop.dismiss();
            if (statisticsPop != null) {
                ((StatisticsListView)statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing()) statisticsPop.dismiss();
            }
        }

    }
}
