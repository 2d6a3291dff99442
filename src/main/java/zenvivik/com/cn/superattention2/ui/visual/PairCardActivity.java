/*
 * Hosts the pair-card memory training screen on top of BaseTrainActivity, with a PairCardGame as
 * its left-side content. Game progress arrives as GameEvent posts through the Otto @Subscribe
 * handler, which updates the three info texts, records elapsed time, saves statistics and opens
 * success or failure popups. Control buttons restart the game, show help, pick a level or show
 * statistics, pausing the game with cancelGame while a popup is open. A guide walks through steps
 * 1 to 4 on views supplied by the game, and play starts when the guide is dismissed.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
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
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.VisualGameInfo;
import zenvivik.com.cn.superattention2.data.PairCardData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

/**
 * 成对卡片快速记忆
 */

public class PairCardActivity extends BaseTrainActivity {

    /** 游戏 */
    private PairCardGame game;
    /** 关卡选择弹窗 */
    private PopupWindow levelPop;
    /** 游戏开始时间 */
    private long startTime;
    /** 卡片数据 */
    private PairCardData pairCardData;

    /** 游戏信息bean */
    private GameInfoBean gameInfoBean;

    /** 游戏失败弹窗 */
    private SoftReference<PopupWindow> failPop;
    /** 游戏成功弹窗 */
    private SoftReference<PopupWindow> successPop;
    /** 统计弹窗 */
    private PopupWindow statisticsPop;

    /** 引导器 */
    private Indicator guideIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 卡片数据 */
        pairCardData = new PairCardData(this);
        onDataInited();
        setBackgroundColor(0xffc6117d);
    }

    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        guide(1);//引导第一步

    }

    /**
     * 引导
     *
     * @param step 步骤
     */
    private void guide(int step) {
        /* 计时时延 */
        if (step == 1) {
            //计时
            guider.showTimeElapse(tvInfos[1]);
        }
        /* 游戏内部引导 */
        if (step <= 4) {
            // Steps 1 to 4 each highlight the game's view for that step; the first call creates
            // the indicator and later calls animate it to the new target.
            View v = game.getGuideView(step);
            if (guideIndicator == null) {
                guideIndicator = guider.add(v, false).showFinger(true).toRound().bounce().start().substrate();
            } else {
                // While the indicator travels, the finger is hidden and the bounce paused; at the
                // end they return and the indicator re-syncs with its target, the move starting
                // after 500 ms.
                guideIndicator.moveTo(v).listener(new AnimatorListenerAdapter() {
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
            //触摸反馈
            guideIndicator.clickListener(target -> {
                //点击下一个
                PairCardActivity.this.guide(step + 1);
                // Each step registers a fresh click handler that advances to step + 1, so a click
                // on step 4 reaches the ending branch.
                return false;
            });
        } else {
            // From step 5 on, the finger is hidden and the guide is closed after 500 ms.
            guideIndicator.showFinger(false);
            guider.showEnd(500);//结束
        }
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // Play begins only after the guide is dismissed, with fresh data for the current level.
        startGame();
    }

    @Override
    public IGame<?> getGame() {
        return game;
    }

    @Subscribe
    @Override
    public void onGameEvent(GameEvent event) {
        // Only the codes below are handled; all other event codes are ignored.
        switch (event.eventType) {
            case GameEvent.START_DELAYED: {
                /* 记录开始时间 */
                startTime = System.currentTimeMillis();
                // Needs gameInfoBean from getGameInfo, whose format strings receive the level
                // name, the event's time and a counter starting at 0.
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel == 0 ? "初级" : (currentLevel == 1 ? "中级" : "高级")));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], event.intData + ""));
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "0"));
                break;
            }
            case GameEvent.START: {
                showGuider();
                break;
            }
            case GameEvent.TIME_UPDATE: {//计时
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], event.intData + ""));
                break;
            }
            case GameEvent.SUCCESS: {//成功
                // Elapsed time is rounded up to whole seconds; 12,300 ms becomes 13.
                Double timeCost = Math.ceil((System.currentTimeMillis() - startTime) / 1000.0d);
                gameEndTime = timeCost.intValue();
                // The result is saved before the popup opens; dismissing the success popup
                // restarts the same level.
                saveStatisticsBeanToDb(true);
                //弹出成功弹窗
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        /* 游戏重新开始 */
                        game.restart(currentLevel);
                    }
                });
                saveLevelStageOnSuccess();
                break;
            }
            case GameEvent.FAIL: {//失败
                Double timeCost = Math.ceil((System.currentTimeMillis() - startTime) / 1000.0d);
                gameEndTime = timeCost.intValue();
                saveStatisticsBeanToDb(false);
                // The failure popup is kept only as a soft reference, which onDestroy checks
                // before use.
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            }
            case GameEvent.PART_ERROR: {
                // Plays the error sound and shows the count carried by the event in the third info
                // text.
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], event.intData + ""));
                break;
            }
        }
    }

    @Override
    public String[] getInfoParams() {
        String levelName = currentLevel == 0 ? "初级" : (currentLevel == 1 ? "中级" : "高级");
        // Limits 20, 60 and 200 match the help text; any level other than 0 and 1 is treated as
        // the highest.
        String time = currentLevel == 0 ? "20" : (currentLevel == 1 ? "60" : "200");
        String errorCount = "0";
        return new String[]{levelName, time, errorCount};
    }

    @Override
    public GameInfoBean getGameInfo() {
        // Also caches the bean that onGameEvent formats its texts from.
        gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.MEMORY);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(
                R.drawable.star_18,
                "请迅速记忆图片位置，并在规定时间内找出相同的图片。本训练难度分为三级，通过五次同级训练可解锁下一级训练。\n" +
                        "初级：请在20秒内找出8组相同图片\n中级：请在60秒内找出18组相同图片\n高级：请在200秒内找出32组相同图片",
                0xffc6117d,//背景颜色
                new OnStartListener() {
                    @Override
                    public void onStart() {
                        /* 游戏是否不是重新进入 */
                        if (!game.isDataChanged()) {
                            // initData runs only when game.isDataChanged() is false; otherwise the
                            // data already loaded is started as is.
                            game.initData(currentLevel);
                        }
                        /* 开始游戏 */
                        game.start();
                    }
                }
        );
    }

    @Override
    public void onControlClick(View view, int index) {
        switch (index) {
            case 0: {//重新开始
                game.restart(currentLevel);
                break;
            }
            case 1: {//说明
                // Showing help pauses the game and returns early; with no help popup the game
                // keeps running.
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    game.cancelGame();//暂停游戏
                    return;
                }
                break;
            }
            case 2: {//段位
                // Choosing a level dismisses the popup, switches currentLevel and starts fresh
                // data for it.
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        levelPop.dismiss();
                        currentLevel = level;
                        startGame();//重新开始游戏
                    }
                }, 0xffc6117d);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();//取消游戏
                break;
            }
            case 3: {//统计
                statisticsPop = PopWindowHelper.getStatisticsPop(this, 0xffc6117d, new OnStartListener() {
                    @Override
                    public void onStart() {
                        startGame();
                    }
                });
                // The game is paused before the statistics popup shows; its start callback begins
                // a new game.
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
            }
        }
    }

    private void startGame() {
        // Reloads level data before start, so each call discards the round in progress.
        game.initData(currentLevel);
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup container) {
        game = new PairCardGame(this);
        // The game's view is added through its parent, so the container receives the group that
        // wraps it.
        container.addView((ViewGroup) game.getGameView().getParent());
        // The card data object is passed once here; later initData calls pass only the level.
        game.initData(currentLevel, pairCardData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消游戏
        game.onDestroy();
        // Popups are dismissed only if they still exist and are showing; a cleared soft reference
        // is skipped, and a reference is dropped only after its popup is dismissed.
        synchronized (this) {
            /* 销毁弹窗 */
            if (failPop != null && failPop.get() != null) {//失败
                if (failPop.get().isShowing()) {
                    failPop.get().dismiss();
                    failPop = null;
                }
            }
            if (successPop != null && successPop.get() != null) {//成功
                if (successPop.get().isShowing()) {
                    successPop.get().setOnDismissListener(null);
                    successPop.get().dismiss();
                    successPop = null;
                }
            }
            if (levelPop != null && levelPop.isShowing()) {
                levelPop.dismiss();
            }
            // The statistics list is destroyed even if its popup is already hidden, then the popup
            // is dismissed if still showing.
            if (statisticsPop != null) {
                ((StatisticsListView) (statisticsPop.getContentView())).onDestroy();//销毁
                if (statisticsPop.isShowing()) {
                    statisticsPop.dismiss();
                }
            }
        }
    }
}
