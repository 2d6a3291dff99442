/*
 * Hosts the number-finding training inside the shared training screen. It builds the game view and
 * reacts to the game's bus events by updating the four info texts, playing sounds, timing the
 * round and showing success or failure popups. It also drives a five-step guide over targets taken
 * from the game, and dismissing the guide starts a fresh round. Control buttons restart the round,
 * show help, pick a level or open statistics, and each popup cancels the running game.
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

import com.blankj.utilcode.util.SizeUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.VisualGameInfo;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class FindNumActivity extends BaseTrainActivity {


    private FindNumGame game;
    /**
     * Soft references, so onDestroy must check both the reference and its target before
     * dismissing.
     */
    private SoftReference<PopupWindow> failPop;
    private SoftReference<PopupWindow> successPop;
    private int totalCount;
    private GameInfoBean gameInfoBean;
    private long startTime;
    private PopupWindow levelPop;
    private PopupWindow statisticsPop;

    private Indicator guideIndicator;
    private Indicator describeIndicator;
    private Indicator hintIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataInited();
        setBackgroundColor(0xFF0267CD);
    }

    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        guide(1);
    }

    /**
     * Step 1 highlights the first target and places a hint image centred above it; a tap on the
     * guider advances only once, since the listener clears itself first. Steps 2 to 4 move a
     * bouncing finger to each next target, and step 5 hides it and ends the guide after 500 ms.
     */
    private void guide(int step) {
        if (step == 1) {
            guider.showTimeElapse(tvInfos[1]);
            View target = game.getGuideView(step);
            describeIndicator = guider.add(target, true);
            hintIndicator = guider.add(R.drawable.hard_is_not_the_same);
            int top = describeIndicator.getTop();
            int x = describeIndicator.centerX();
            final int margin = SizeUtils.dp2px(16);
            // Example: with the target's top at 400 px, a hint 100 px tall and a 48 px margin, the
            // hint's top lands at 252.
            hintIndicator.offsetTo(x - hintIndicator.getWidth() / 2, top - hintIndicator.getHeight() - margin);
            guider.setOnGuiderClickListener(() -> {
                guider.setOnGuiderClickListener(null);
                guide(step + 1);
                return true;
            });
        } else if (step == 2) {
            // Step 1's highlight and hint give way to the finger indicator.
            guider.remove(describeIndicator);
            guider.remove(hintIndicator);
        }

        if (step >= 2 && step <= 4) {
            View target = game.getGuideView(step);
            if (guideIndicator == null) {
                // Built once on step 2; later steps reuse it so it can animate between targets.
                guideIndicator = guider.add(target, false).showFinger(true).toRound().bounce().start().substrate();
            } else {
                guideIndicator.moveTo(target)
                        .listener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The finger is hidden and its bounce paused during the move, then
                                // restored once it reaches the new target.
                                guideIndicator.showFinger(false).bounce().pause();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                guideIndicator.showFinger(true).bounce().syncTarget().resume();
                            }
                        })
                        .delay(500)
                        .start();
            }
            guideIndicator.clickListener(new Indicator.OnClickListener() {
                @Override
                public boolean onClick(Indicator indicator) {
                    // Each tap on the finger advances one step; after step 4 the else branch
                    // closes the guide.
                    guide(step + 1);

                    return false;
                }
            });
        } else if (guideIndicator != null) {
            guideIndicator.showFinger(false);
            guider.showEnd(500);
        }
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // Ending the guide reloads the game's data and starts a round at the current level.
        startGame();
    }

    @Override
    public IGame<?> getGame() {
        return game;
    }

    @Override
    @Subscribe
    public void onGameEvent(GameEvent event) {
        switch (event.eventType) {
            case GameEvent.START://开始游戏
                // Shows the guide before filling in the labels for the round.
                showGuider();

                startTime = System.currentTimeMillis();
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel == 0 ? "初级" : (currentLevel == 1 ? "中级" :
                         "高级")));

                // The time label reads 18 at every level.
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], currentLevel == 0 ? "18" : (currentLevel == 1 ? "18" :
                       "18")));
                // Kept so later found-count events can be turned into a remaining count.
                totalCount = event.intData;
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + event.intData));
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "0"));
                break;
            case GameEvent.TIME_UPDATE://时间减少
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "" + event.intData));
                break;
            case GameEvent.SUCCESS://游戏成功
                // Elapsed time rounds up to whole seconds: 12,300 ms gives 12.3 and then 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() -
                        startTime) / 1000d);
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the success popup starts another round at the same level.
                        game.restart(currentLevel);
                    }
                });
                saveStatisticsBeanToDb(true);
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL://游戏失败
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() -
                        startTime) / 1000d);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            case GameEvent.PART_SUCCESS://剩余方格子个数减少
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                // The event carries the number found, so with 18 targets and 5 found the label
                // shows 13.
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + (totalCount - event.intData)));
                break;
            case GameEvent.PART_ERROR:
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "" + event.intData));
                break;
        }
    }

    @Override
    public String[] getInfoParams() {
        // Same level label and time as the start event, then the target count per level (18, 9, 6)
        // and zero errors.
        return new String[]{currentLevel == 0 ? "初级" : (currentLevel == 1 ? "中级" : "高级"),
                currentLevel == 0 ? "18" : (currentLevel == 1 ? "18" : "18"),
                currentLevel == 0 ? "18" : (currentLevel == 1 ? "9" : "6"), "0"};
    }

    @Override
    public GameInfoBean getGameInfo() {
        // Also caches the bean, whose format strings the event handler fills.
        gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.CONCENTRATION);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_6, "在规定时间内，根据题目要求在数字表格内找出相应的数字。本训练难度分为三级，通过五次同级训练可解锁下一级训练。\n初级：请在18秒内找出18个8\n中级：请在18秒内找出9对相邻且相加等于“10”的两个数\n高级：请在18秒内找出6组相邻且相加等于“15”的三个数",
                0xFF0267CD, new OnStartListener() {
            @Override
            public void onStart() {
                // initData runs here only when isDataChanged reports false; start always follows.
                if(!game.isDataChanged()){
                    game.initData(currentLevel);
                }
                game.start();
            }
        });
    }

    @Override
    public void onControlClick(View v, int id) {
        // Ids 0 to 3 are restart, help, level choice and statistics; each popup cancels the game
        // while it is shown.
        switch (id) {
            case 0:
                game.restart(currentLevel);
                break;
            case 1:
                // Help is shown, and the game cancelled, only once the alert popup exists.
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    game.cancelGame();
                }
                break;
            case 2:
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        levelPop.dismiss();
                        // A chosen level replaces the current one and begins a new round.
                        currentLevel = level;
                        startGame();
                    }
                }, 0xFF0267CD);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3:
                statisticsPop = PopWindowHelper.getStatisticsPop(this, 0xFF0267CD, new OnStartListener() {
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
     * Always reloads data before starting, unlike the help popup's start.
     */
    private void startGame() {
        game.initData(currentLevel);
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup contentContainer) {
        game = new FindNumGame(this);
        contentContainer.addView(game.getGameView());
        // The game gets its first data right away, before any start.
        game.initData(currentLevel, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        game.onDestroy();
        // Each popup is dismissed only if it is still showing; the soft references may already be
        // cleared.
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
            // The statistics content view is told to destroy whenever the popup was created,
            // showing or not.
            if (statisticsPop != null) {
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing())
                    statisticsPop.dismiss();
            }
            if (levelPop != null && levelPop.isShowing()) levelPop.dismiss();
        }
    }

}
