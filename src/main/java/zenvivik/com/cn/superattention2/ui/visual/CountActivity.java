/*
 * Hosts a number-order training round: it builds a CountGame in the left container and feeds it
 * data sized by level (9, 25 or 49 items for levels 0, 1 and 2). It reacts to GameEvent posts by
 * updating the info text views, playing sounds, timing the round, saving statistics and showing
 * success or fail popups. A guide overlay, when shown, points at game views step by step and
 * starts a fresh round when dismissed. The control buttons restart, reopen the instructions,
 * change level or show statistics, and all but restart cancel the running game while their popup
 * is open.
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
import zenvivik.com.cn.superattention2.data.CountData;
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

public class CountActivity extends BaseTrainActivity {
    private CountGame game;
    private int totalCount;
    private long startTime;
    private PopupWindow levelPop;
    private PopupWindow statisticsPop;
    private SoftReference<PopupWindow> failPop;
    private SoftReference<PopupWindow> successPop;
    private GameInfoBean gameInfoBean;
    private Indicator guideIndicator;
    /**
     * Theme colour, used for the background and passed to the instruction, level and
     * statistics popups.
     */
    private int color = 0xffe7a429;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataInited();
        setBackgroundColor(color);
    }

    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        guide(1);
    }

    /**
     * Steps 1 to 3 point at game.getGuideView(step): the first step creates the indicator and also
     * highlights the elapsed-time view, and later steps animate the same indicator to the new
     * target. Clicking the indicator advances one step; step 4 hides the finger and ends the guide
     * after 500 ms.
     */
    private void guide(int step) {
        if (step == 1) {
            guider.showTimeElapse(tvInfos[1]);
        }
        if (step <= 3) {
            View targetView = game.getGuideView(step);
            if (guideIndicator == null) {
                guideIndicator = guider.add(targetView, false).showFinger(true).toRound().bounce().start().substrate();
            } else {
                guideIndicator.moveTo(targetView).listener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The finger is hidden and the bounce paused while the indicator travels,
                        // then restored once it has synced to the new target.
                        guideIndicator.showFinger(false).bounce().pause();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        guideIndicator.showFinger(true).bounce().syncTarget().resume();
                    }
                }).delay(500).start();
            }
            guideIndicator.clickListener(new Indicator.OnClickListener() {
                @Override
                public boolean onClick(Indicator indicator) {
                    guide(step + 1);
                    return false;
                }
            });
        } else {
            guideIndicator.showFinger(false);
            guider.showEnd(500);
        }
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // Dismissing the guide always reloads data for the current level before starting.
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
            // Round start: shows the guide, stamps the start time, and fills the level name, the
            // target count and a zero for the text view that case 7 later updates.
            case GameEvent.START:
                showGuider();
                startTime = System.currentTimeMillis();
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel == 0 ?
                        "初级" : currentLevel == 1 ? "中级" : "高级"));
                // Kept so that case 5 can show how many remain.
                totalCount = event.intData;
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + event.intData));
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "0"));
                break;
            case GameEvent.TIME_UPDATE:
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "" + event.intData));
                break;
            case GameEvent.SUCCESS:
                // Elapsed seconds are rounded up: 12300 ms gives 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the success popup restarts the same level with freshly loaded
                        // data.
                        game.restart(currentLevel, CountData.getData(currentLevel == 0 ? 9 :
                                currentLevel == 1 ? 25 : 49));
                    }
                });
                saveStatisticsBeanToDb(true);
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL:
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                // Remaining count shown as target minus done: with totalCount 25 and intData 3 it
                // shows 22.
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + (totalCount - event.intData)));
                break;
            case GameEvent.PART_ERROR:
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "" + event.intData));
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getInfoParams() {
        // Values for the four info fields: level name, time limit, item count and a starting zero;
        // level 1 gives 20 seconds for 25 items, matching the instruction text.
        return new String[]{currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级",
                currentLevel == 0 ? "9" : currentLevel == 1 ? "20" : "49",
                currentLevel == 0 ? "9" : currentLevel == 1 ? "25" : "49", "0"};
    }

    @Override
    public GameInfoBean getGameInfo() {
        // Caches the bean whose format strings onGameEvent uses, so this must have run before the
        // first event arrives.
        gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.RANGE);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_16,
                "请在规定时间内，按照数字顺序依次点击出它们的位置，并朗读出来。本训练难度分为三级，通过五次同级训练可解锁下一级训练。" +
                        "\n初级：请在9秒内完成9格训练" +
                        "\n中级：请在20秒内完成25格训练" +
                        "\n高级：请在49秒内完成49格训练",
                color,
                new OnStartListener() {
                    @Override
                    public void onStart() {
                        // Data already set by initLeftContent or startGame is kept rather than
                        // reloaded.
                        if (!game.isDataChanged()) {
                            game.initData(currentLevel, CountData.getData(currentLevel == 0 ? 9 :
                                    currentLevel == 1 ? 25 : 49));
                        }
                        game.start();
                    }
                });
    }

    @Override
    public void onControlClick(View v, int index) {
        switch (index) {
            case 0:
                game.restart(currentLevel, CountData.getData(currentLevel == 0 ? 9 :
                        currentLevel == 1 ? 25 : 49));
                break;
            case 1:
                // The round is cancelled while the instructions show; the popup's OnStartListener
                // starts it again.
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    game.cancelGame();
                }
                break;
            case 2:
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        // Picking a level dismisses the popup and starts a new round at that
                        // level.
                        levelPop.dismiss();
                        currentLevel = level;
                        startGame();
                    }
                }, color);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3:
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

    private void startGame() {
        game.initData(currentLevel, CountData.getData(currentLevel == 0 ? 9 :
                currentLevel == 1 ? 25 : 49));
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup container) {
        // Giving the game data right away means the first start resets its state even if no other
        // path has set it.
        game = new CountGame(this);
        game.initData(currentLevel, CountData.getData(currentLevel == 0 ? 9 :
                currentLevel == 1 ? 25 : 49));
        container.addView(game);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        game.onDestroy();
        // The soft references may already be cleared, so each get() is checked before the popup is
        // dismissed.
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
            // The statistics list view is destroyed first, and the popup is dismissed only if
            // still showing.
            if (statisticsPop != null) {
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing())
                    statisticsPop.dismiss();
            }
            if (levelPop != null && levelPop.isShowing()) levelPop.dismiss();
        }
    }
}
