/*
 * Hosts the password-cracking game in the left content area of a training screen and reacts to the
 * game's events from the app's Otto bus: it fills the info bar, plays sounds, records statistics
 * and shows success or failure popups. initLeftContent creates the game and deals its first data;
 * the ready event asks for the guide, and closing the guide starts a fresh game. A three-step
 * guide moves a finger indicator across the game's guide views. The control buttons restart, show
 * the rules, change level or open statistics, cancelling the game while a popup is up.
 */
package zenvivik.com.cn.superattention2.ui.colligate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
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
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.ColligateGameInfo;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class PasswordCrackActivity extends BaseTrainActivity {

    private PasswordCrackGame game;
    private GameInfoBean gameInfoBean;
    private PopupWindow levelPop;
    private PopupWindow statisticsPop;
    /**
     * Soft references, so these popups may already be reclaimed; every use checks get() for null.
     */
    private SoftReference<PopupWindow> successPop;
    private SoftReference<PopupWindow> failPop;
    /**
     * Set on the ready event; success and failure measure elapsed time from it.
     */
    private long startTime;
    private Indicator passwordIndicator;
    private Indicator guideIndicator;
    /**
     * Step 1 to 3 points at a password, step 4 ends the guide.
     */
    private int guideStep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onDataInited();
        // The same colour value is passed to the rules, level and statistics popups.
        setBackgroundColor(-4304098);
    }


    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        // Each guide run starts again at the first password.
        guideStep = 1;
        guide(guideStep);
    }

    /**
     * Guide through 3 passwords.
     */
    private void guide(final int step) {
        // Only the first step also points out the elapsed-time label.
        if (step == 1) {
            guider.showTimeElapse(tvInfos[1]);
        }

        if (step <= 3) {
            // The pair's first view gets the finger indicator, the second a plain indicator.
            Pair<View, View> guidePair = game.getGuideView(step);
            final View passwordView = guidePair.first;
            View passwordsSampleView = guidePair.second;

            // The first step creates both indicators; later steps move the existing ones after a
            // 500 ms delay.
            if (guideIndicator == null) {
                passwordIndicator = guider.add(passwordsSampleView, false);
                guideIndicator = guider.add(passwordView, true).toRound().showFinger(true).bounce().start().substrate();
            } else {
                // Animate finger moving to new password.
                Indicator.MoveOp move = guideIndicator.moveTo(passwordView);
                passwordIndicator.moveTo(passwordsSampleView).delay(500).start();
                // Stop finger animation before and after it's moving.
                move.listener(new AnimatorListenerAdapter() {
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

            // Tapping the finger advances the guide; after step 3 the call lands in the else
            // branch.
            guideIndicator.clickListener(new Indicator.OnClickListener() {
                @Override
                public boolean onClick(Indicator indicator) {
                    guide(step + 1);
                    return false;
                }
            });
        } else {
            // After three passwords the finger is hidden and the guide ends after 500 ms.
            guideIndicator.showFinger(false);
            guider.showEnd(500);
        }
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // Closing the guide always begins a new game at the current level.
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
            case GameEvent.START://游戏就绪
                // showGuider is asked on every ready event.
                showGuider();

                startTime = System.currentTimeMillis();
                //设置信息栏
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "50"));
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], currentLevel == 0 ? "16" : currentLevel == 1 ? "20" : "27"));
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "0"));
                break;
            case GameEvent.TIME_UPDATE:
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "" + event.intData));
                break;
            case GameEvent.SUCCESS://游戏成功
                // Elapsed seconds round up: 12,300 ms gives 12.3 and is stored as 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
                saveStatisticsBeanToDb((true));//保存此次统计信息

                // Dismissing the success popup restarts the game at the same level.
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        game.restart(currentLevel);//弹窗消失，重置游戏
                    }
                });
                // Runs after the statistics are saved and the popup is shown.
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL://游戏失败
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
                saveStatisticsBeanToDb(false);//保存此次统计信息

                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            case GameEvent.PART_ERROR://积累错误次数事件
                // Event 7 carries the error total and event 5 the correct total; each also plays
                // its sound.
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "" + event.intData));
                break;
            case GameEvent.PART_SUCCESS://积累正确次数事件
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + event.intData));
                break;
        }
    }


    @Override
    public String[] getInfoParams() {
        // Must keep the same level mapping as the ready event, so the first info bar matches these
        // values.
        return new String[]{
                currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级",//第一个参数为难度
                "50",
                currentLevel == 0 ? "16" : currentLevel == 1 ? "20" : "27",
                "0",
        };
    }

    @Override
    public GameInfoBean getGameInfo() {
        // Caches the bean that onGameEvent formats the info bar with, so it has to be loaded
        // before any game event arrives.
        gameInfoBean = GameInfoData.getGameInfoBean(ColligateGameInfo.PASSWORD_CRACKING);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(
                R.drawable.star_4,//图标id
                "请在100秒内，根据“拼音图形对照表依次找出界面中图像所对应的拼音字母，并将其完整的读出来。”",//游戏规则
                -4304098,
                new OnStartListener(){
                    @Override
                    public void onStart() {
                        // Reuses data that initData dealt but start has not yet consumed;
                        // otherwise deals a fresh set for the current level.
                        if (!game.isDataChanged())
                            game.initData(currentLevel);
                        game.start();
                    }
                });
    }

    @Override
    public void onControlClick(View v, int id) {
        switch (id) {
            // 0 restarts, 1 shows the rules, 2 picks a level, 3 shows statistics.
            case 0:
                game.restart(currentLevel);
                break;
            case 1:
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    // The game is cancelled only if the rules popup exists.
                    game.cancelGame();
                }
                break;
            case 2:
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        // The chosen level replaces currentLevel before startGame deals data for
                        // it.
                        levelPop.dismiss();
                        currentLevel = level;
                        startGame();
                    }
                }, -4304098);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3:
                // The statistics popup's start action begins a new game at the current level.
                statisticsPop = PopWindowHelper.getStatisticsPop(this, -4304098,
                        new OnStartListener() {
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
     * 开始游戏
     */
    private void startGame(){
        // initData must come before start, so start sees the new data.
        game.initData(currentLevel);
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup group) {
        game = new PasswordCrackGame(this);
        group.addView(game);
        // Deals the first data right after the game view is attached.
        game.initData(currentLevel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Game teardown comes before the popups are dismissed.
        game.onDestroy();

        // Dismisses popups still on screen so none outlives the activity; a soft reference already
        // emptied by the collector is skipped.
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
            // The statistics content view is torn down even when the popup is hidden; the cast
            // assumes getStatisticsPop built it from a StatisticsListView.
            if (statisticsPop != null) {
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing()) {
                    statisticsPop.dismiss();
                }
            }
        }
    }

}
