/*
 * Hosts the fish-catching training screen. It creates a CatchFishGame in the left content area and
 * reacts to the game's bus events: it fills the four info text views, saves statistics, and shows
 * success or fail popups. A guide sequence points an indicator at fish in three taps and then
 * starts a game. The game only ever receives the current level with null data. Control clicks
 * restart the game, reopen the intro alert, pick a level or show statistics, and the alert, level
 * and statistics paths cancel the running game before showing their popup.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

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

public class CatchFishActivity extends BaseTrainActivity {


    private CatchFishGame game;
    /**
     * The one theme color used for the background, the intro alert and the level and statistics
     * popups.
     */
    private int color = 0xFF26A88E;
    private GameInfoBean gameInfoBean;
    private PopupWindow levelPop;
    private PopupWindow statisticsPop;
    /**
     * Taken from the START event and used to show how many remain after each catch.
     */
    private int totalCount;
    /**
     * Popups are held through SoftReference, so onDestroy checks get() for null before dismissing.
     */
    private SoftReference<PopupWindow> failPop;
    private SoftReference<PopupWindow> successPop;
    private Indicator guideIndicator;
    /**
     * Set on START and used to work out the elapsed seconds saved with the statistics.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataInited();
        setBackgroundColor(color);
        findViewById(R.id.lineSpacing0).setVisibility(View.GONE);
    }

    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        guide(1);
    }

    /**
     * Step 1 also highlights the time view. Steps 1 to 3 point the indicator at the fish returned
     * by game.getGuideView; any later step ends the guide.
     */
    private void guide(final int step) {
        if (step == 1) {
            TextView tvTime = tvInfos[1];
            guider.showTimeElapse(tvTime);
        }

        if (step <= 3) {
            Fish target = game.getGuideView(step);
            RectF rectF = new RectF(target.loc);
            // The first step creates the indicator. Later steps animate it to the new fish, hiding
            // the finger during the move and showing it again once it arrives.
            if (guideIndicator == null) {
                guideIndicator = guider.add(rectF, false).showFinger(true).toRound().bounce().start().substrate();

            } else {
                guideIndicator.moveTo(rectF)
                        .listener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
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

            // Each step replaces the click listener, and the lambda captures this step, so a tap
            // on the indicator always advances by exactly one.
            guideIndicator.clickListener(indicator -> {
                guide(step + 1);
                return false;
            });
        } else {
            // Reached only after steps 1 to 3 created the indicator; it hides the finger and
            // closes the guide after 500 ms.
            guideIndicator.showFinger(false);
            guider.showEnd(500);
        }
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // Closing the guide starts a new game at the current level.
        startGame();
    }

    @Override
    public IGame<?> getGame() {
        return game;
    }

    @Subscribe
    @Override
    public void onGameEvent(GameEvent event) {
        switch (event.eventType) {
            // An event type of 0 opens the guide.
            case 0:
                showGuider();
                break;
            case GameEvent.START:
                // START records the start time and resets the info row: level name, time, zero
                // caught and the total taken from the event's int data.
                startTime = System.currentTimeMillis();
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0],
                        currentLevel == 0 ? "初级"
                                : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1],
                        (currentLevel == 0 ? "30" : currentLevel == 1 ? "40" : "40")));
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "0"));
                totalCount = event.intData;
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "" + totalCount));
                break;
            case GameEvent.TIME_UPDATE:
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "" + event.intData));
                break;
            case GameEvent.SUCCESS:
                // Elapsed time is rounded up to whole seconds. Example: 12,300 ms gives 12.3 and
                // is saved as 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
                saveStatisticsBeanToDb(true);
                // Dismissing the success popup restarts the same level; onDestroy clears this
                // listener first so teardown does not start a game.
                successPop = PopWindowHelper.showSuccessPop(root, this,new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        game.restart(currentLevel,null);
                    }
                });
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL:
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + event.intData));
                // The event's int data is the number caught so far. Example: total 40 and 7 caught
                // show 7 and 33 remaining.
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "" + (totalCount - event.intData)));
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getInfoParams() {
        return new String[]{
                currentLevel == 0 ? "初级"
                        : currentLevel == 1 ? "中级" : "高级",
                (currentLevel == 0 ? "30" : currentLevel == 1 ? "40" : "40"),
                "0",
                (currentLevel == 0 ? "40" : currentLevel == 1 ? "90" : "160")
        };
    }

    @Override
    public GameInfoBean getGameInfo() {
        gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.REACTION);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_5, "鱼从不同的位置随机蹦出水面，" +
                "点击到鱼即可将其收集到筐中，在规定时间内收集到一定数量的鱼，则通过。本训练难度分为三级，通过五次同级训练可解锁下一级训练。", color,
                new OnStartListener() {
                    @Override
                    public void onStart() {
                        // initData runs only when the game reports no pending data, so data
                        // already prepared in initLeftContent is not set up twice.
                        if (!game.isDataChanged()) {
                            game.initData(currentLevel, null);
                        }
                        game.start();
                    }
                });
    }

    @Override
    public void onControlClick(View view, int index) {
        // Index 0 restarts, 1 reopens the intro alert, 2 opens the level picker and 3 opens
        // statistics.
        switch (index) {
            case 0:
                game.restart(currentLevel, null);
                break;
            case 1:
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    game.cancelGame();
                }
                break;
            case 2:
                // Picking a level closes the popup, stores the level and starts a fresh game with
                // it.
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
                statisticsPop = PopWindowHelper.getStatisticsPop(this, color, new OnStartListener() {
                    @Override
                    public void onStart() {
                        startGame();
                    }
                });
                // The game is cancelled before the statistics popup is shown, and the popup's
                // start action begins a new game.
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
        }
    }

    /**
     * Data is prepared for the current level before start is called on the game.
     */
    private void startGame() {
        game.initData(currentLevel, null);
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup leftContent) {
        // The game is created when the base class fills the left content and is prepared for the
        // current level here, but it is only started through start later.
        game = new CatchFishGame(this);
        leftContent.addView(game);
        game.initData(currentLevel, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the game's timer and posts CANCEL before the popups are torn down.
        game.onDestroy();
        synchronized (this) {
            if (failPop != null && failPop.get() != null && failPop.get().isShowing()) {
                failPop.get().dismiss();
                failPop = null;
            }
            if (successPop != null && successPop.get() != null && successPop.get().isShowing()) {
                // The dismiss listener is cleared first so dismissing this popup does not restart
                // the game.
                successPop.get().setOnDismissListener(null);
                successPop.get().dismiss();
                successPop = null;
            }
            if (levelPop != null && levelPop.isShowing()) {
                levelPop.dismiss();
            }
            // The statistics view is told to release its resources whenever the popup was created,
            // whether or not it is showing.
            if (statisticsPop != null) {
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing()) {
                    statisticsPop.dismiss();
                }
            }
        }
    }
}
