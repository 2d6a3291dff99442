/*
 * A training screen that hosts an OmissionGame in the left area and reacts to the GameEvents it
 * posts on the App bus. Event 0 resets the info texts and notes the start time, and events 2, 5
 * and 7 update the countdown, remaining and error counts. Events 3 and 4 save statistics with the
 * elapsed seconds and show a success or failure popup; event 1 begins the guided walkthrough,
 * whose dismissal starts a real round. The control buttons restart the round, reopen the rules,
 * change the level or show statistics, cancelling the game's timer while a popup is open.
 */
package zenvivik.com.cn.superattention2.ui.audition;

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
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.AuditionGameInfo;
import zenvivik.com.cn.superattention2.data.OmissionData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.event.SoundEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class OmissionActivity extends BaseTrainActivity {
    //正确答案总数
    private int totolaPart;
    //游戏信息
    private GameInfoBean gameInfoBean;
    //游戏数据
    private OmissionData data;
    //游戏进行场地
    private OmissionGame game;
    //游戏引导角标
    private Indicator guideIndicator;
    //popupWindow
    private SoftReference<PopupWindow> failPop;
    private PopupWindow levelPop;
    private SoftReference<PopupWindow> successPop;
    private PopupWindow statisticsPop;
    private boolean isBgMusiPlaying;
    private boolean isModifiedSoundCb;

    /**
     * Set when event 0 arrives and used by events 3 and 4 to work out how long the round took.
     */
    private long startTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new OmissionData(this);
    }

    @Override
    public void onGuiderShow() {
        guide(1);
    }

    /**
     * Steps through the guide targets for positions 1 and 2; clicking the indicator calls
     * guide(position + 1), and at position 3 the walkthrough ends.
     */
    private void guide(final int position) {
        //显示时间指示
        if (position == 1) {
            // Only the first step also points at the countdown text, tvInfos[1].
            guider.showTimeElapse(tvInfos[1]);
        }
        if (position <= 2) {
            View view = game.getGuideView(position);
            // The indicator is built once, on the first step; later steps animate it to the next
            // cell, hiding the finger while it moves and bouncing again when it arrives.
            if (guideIndicator == null) {
                guideIndicator = guider.add(view, false).showFinger(true)
                        .toRound().bounce().start().substrate();
            } else {
                guideIndicator.moveTo(view)
                        .listener(new AnimatorListenerAdapter() {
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
            guideIndicator.clickListener(new Indicator.OnClickListener() {
                @Override
                public boolean onClick(Indicator indicator) {
                    guide(position + 1);
                    return false;
                }
            });
        } else {
            // Past the last target, the finger is hidden and the guider closes after 500 ms, which
            // leads to onGuiderDismiss.
            guideIndicator.showFinger(false);
            guider.showEnd(500);
        }
    }

    @Override
    public void onGuiderDismiss() {
        // A real round starts with fresh data once the walkthrough closes, because startGame calls
        // initData again.
        super.onGuiderDismiss();
        startGame();
    }

    @Override
    public IGame<?> getGame() {
        return game;
    }

    @Subscribe
    @MainThread
    @Override
    public void onGameEvent(GameEvent gameEvent) {

        switch (gameEvent.eventType) {
            case GameEvent.START_DELAYED:
                startTime = System.currentTimeMillis();
                // Levels 0 and 1 get their own labels, and every other level gets the third label.
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0],
                        currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "5"));
                totolaPart = gameEvent.intData;
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], totolaPart + ""));
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "0"));
                break;
            case GameEvent.START:
                showGuider();
                break;
            case GameEvent.TIME_UPDATE:
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], gameEvent.intData + ""));
                break;
            case GameEvent.SUCCESS:
                if (!isGuiding()) {
                    // The elapsed time is rounded up to whole seconds, so 2300 ms is stored as 3.
                    long elapsedMillis = System.currentTimeMillis() - startTime;
                    gameEndTime = (int) Math.ceil(elapsedMillis / 1000d);
                    saveStatisticsBeanToDb(true);
                    // Closing the success popup starts a new round at the current level.
                    successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            game.restart(currentLevel, data.getData(currentLevel));
                        }
                    });
                    saveLevelStageOnSuccess();
                }
                break;

            case GameEvent.FAIL:
                if (!isGuiding()) {
                    long elapsedMillis = System.currentTimeMillis() - startTime;
                    gameEndTime = (int) Math.ceil(elapsedMillis / 1000d);
                    saveStatisticsBeanToDb(false);
                    failPop = PopWindowHelper.showFailPop(root, this);
                }
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2],
                        (totolaPart - gameEvent.intData) + ""));
                break;
            case GameEvent.PART_ERROR:
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], gameEvent.intData + ""));
                break;
            case GameEvent.DATA_INITED:
                onDataInited();
                setBackgroundColor(-1333462);
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getInfoParams() {
        return new String[]{currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级", "5", "", "0"};
    }

    @Override
    public GameInfoBean getGameInfo() {
        gameInfoBean = GameInfoData.getGameInfoBean(AuditionGameInfo.OMISSION);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_16,
                "仔细听语音，请在语音播报完毕后的5秒钟内找出没有报出的字。本训练难度分为三级，通过五次同级训练可解锁下一级训练。",
                -1333462, new OnStartListener() {
            @Override
            public void onStart() {

                // initData is skipped when data has been loaded but not yet played, to avoid a
                // second layout pass; then the sound checkbox state of the first start is recorded
                // so onDestroy can restore it, and the box is forced on.
                if (!game.isDataChanged()) {
                    game.initData(currentLevel, data.getData(currentLevel));
                }
                if (!isModifiedSoundCb) isBgMusiPlaying = cb_sound.isChecked();
                isModifiedSoundCb = true;
                game.setGuide(needGuide());
                game.start();
                cb_sound.setChecked(true);

            }
        });
    }

    @Override
    public void onControlClick(View v, int position) {
        switch (position) {
            case 0:
                // restart cancels the timer, reloads data for the current level and replays the
                // clip.
                game.restart(currentLevel, data.getData(currentLevel));
                break;
            case 1:
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    // The timer is cancelled only when the rules popup exists, so the countdown
                    // does not run while it is open.
                    game.cancelGame();
                }
                break;
            case 2:
                // Choosing a level dismisses the popup, stores the level and starts a round at
                // that level; the timer is cancelled while the popup is open.
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int position) {
                        levelPop.dismiss();
                        currentLevel = position;
                        startGame();
                    }
                }, -1333462);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();

                break;
            case 3:
                statisticsPop = PopWindowHelper.getStatisticsPop(this,
                        -1333462, new OnStartListener() {
                            @Override
                            public void onStart() {
                                startGame();
                            }
                        });
                // Stops the countdown while the statistics popup is open; its start button begins
                // a new round.
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: initData resets the countdown and grid for the level, setGuide decides
     * whether results are reported, and start plays the clip.
     */
    private void startGame() {
        game.initData(currentLevel, data.getData(currentLevel));
        game.setGuide(needGuide());
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup parent) {
        // The game is created and given data here, so the grid is built before the rules popup's
        // start button calls start.
        game = new OmissionGame(this);
        parent.addView(game.getGameView());
        game.initData(currentLevel, data.getData(currentLevel));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the background-music state noted when the rules popup was started, but only if
        // that start ever happened.
        if (isModifiedSoundCb) App.getBus().post(new SoundEvent(isBgMusiPlaying));
        game.onDestroy();
        synchronized (this) {
            // Each popup is held by a SoftReference that may already be cleared, so both the
            // reference and what it points to are checked before dismissing.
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
                // The statistics list is told to clean up even when its popup is not showing.
                StatisticsListView slv = (StatisticsListView) statisticsPop.getContentView();
                slv.onDestroy();
                if (statisticsPop.isShowing()) {
                    statisticsPop.dismiss();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        game.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // game is assigned only in initLeftContent, hence the null check here.
        if (game != null)
            game.onResume();
    }


}
