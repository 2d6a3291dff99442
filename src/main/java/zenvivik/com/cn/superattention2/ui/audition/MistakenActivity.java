/*
 * Hosts the wrong-word listening training: it builds a MistakenGame, places its view in the left
 * panel and feeds it level data from MistakenData. It reacts to the game's bus GameEvents by
 * updating four info lines, timing the round and showing success or failure pops that save
 * statistics. It also runs a one-step finger guide before the first play and handles the retry,
 * help, level and statistics controls. While a game runs it forces the sound checkbox on, then
 * posts the saved state back on destroy so the previous screen can restore it.
 */
package zenvivik.com.cn.superattention2.ui.audition;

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
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.AuditionGameInfo;
import zenvivik.com.cn.superattention2.data.MistakenData;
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

/**
 * 听觉训练-错字 管理界面
 */
public class MistakenActivity extends BaseTrainActivity {

    private MistakenGame game;

    /**
     * Total taken from the start event; case 5 subtracts the reported count from it.
     */
    private int totolaPart;
    /**
     * Set on event 0 and used to work out the elapsed seconds on success or failure.
     */
    private long startTime;
    private MistakenData data;
    /**
     * isBgMusicPlaying holds the checkbox state before the game forced it on; isModifiedSoundCb
     * records that the forcing happened, so onDestroy knows to restore it.
     */
    private boolean isBgMusicPlaying;
    private boolean isModifiedSoundCb;
    private GameInfoBean gameInfoBean;
    /**
     * Held softly, so each use checks both the reference and get() for null.
     */
    private SoftReference<PopupWindow> failPop;
    private SoftReference<PopupWindow> successPop;
    private PopupWindow levelPop;
    private PopupWindow statisticsPop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new MistakenData(this);
        // Inherited time value for this training, set once on creation.
        totalTime = 5;
    }

    private Indicator guideIndicator;

    @Override
    public void onGuiderShow() {
        guide(1);
    }

    /**
     * Step 1 shows the time hint on the second info line and points a bouncing finger at the
     * game's guide view. Tapping the indicator calls step 2, which hides the finger and ends the
     * guide after 500 ms; ending the guide starts the game through onGuiderDismiss.
     */
    private void guide(final int step) {
        if (step == 1) {
            guider.showTimeElapse(tvInfos[1]);
        }
        if (step <= 1) {
            View questionView = game.getGuideView(step);
            if (guideIndicator == null) {
                guideIndicator = guider.add(questionView, false).showFinger(true).toRound()
                        .bounce().start().substrate();
            } else {
                // If the indicator already exists it slides to the new target, pausing the bounce
                // during the move and resyncing it with the target afterwards.
                guideIndicator.moveTo(questionView).listener(new AnimatorListenerAdapter() {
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
                public boolean onClick(Indicator viewer) {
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
        // A new game starts only once the guide is closed, so guided and normal play use freshly
        // loaded level data.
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
            case GameEvent.START_DELAYED:
                startTime = System.currentTimeMillis();
                // Event 0 fills all four info lines: level name, the "5" time value, the total
                // from intData and zero mistakes. It relies on gameInfoBean having been loaded by
                // getGameInfo.
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel == 0 ?
                        "初级" : (currentLevel == 1 ? "中级" : "高级")));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "5"));
                totolaPart = event.intData;
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], totolaPart + ""));
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "" + 0));
                break;
            case GameEvent.START:
                showGuider();
                break;
            case GameEvent.TIME_UPDATE:
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "" + event.intData));
                break;
            case GameEvent.PART_ERROR:
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "" + event.intData));
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                // Shows what is left rather than the correct count. With a total of 10 and intData
                // 3, the line shows 7.
                int remainingCount = totolaPart - event.intData;
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" +
                        remainingCount));
                break;
            case GameEvent.SUCCESS:
                // Rounds the elapsed time up to whole seconds: 12 300 ms becomes 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                saveStatisticsBeanToDb(true);
                successPop = PopWindowHelper.showSuccessPop(root, MistakenActivity.this,
                        new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Closing the success pop immediately replays the same level with
                                // fresh data.
                                game.restart(currentLevel, data.getData(currentLevel));
                            }
                        });

                // Runs after the statistics row is saved, updating level progress for the current
                // level.
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL:
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, MistakenActivity.this);
                break;
            case GameEvent.DATA_INITED:
                onDataInited();
                // Event 8 means the data is ready; the training's blue is then applied as
                // background, the same colour passed to the pops.
                setBackgroundColor(0xff4da7d2);
                break;
        }
    }

    @Override
    public String[] getInfoParams() {
        // Initial info line values, shown before the first event 0 arrives.
        return new String[]{currentLevel == 0 ? "初级" : (currentLevel == 1 ? "中级" : "高级"),
                "5", "", "" + 0};
    }

    @Override
    public GameInfoBean getGameInfo() {
        // Loads and caches the text templates for training 16; onGameEvent formats every info line
        // with this cached bean.
        gameInfoBean = GameInfoData.getGameInfoBean(AuditionGameInfo.MISTAKEN);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_8, "仔细听语音，请在语音播报完毕后的5秒钟内找出没有报出的字。" +
                "本训练难度分为三级，通过五次同级训练可解锁下一级训练。", 0xff4da7d2, new OnStartListener() {
            @Override
            public void onStart() {
                // Skips re-initialising when the game reports isDataChanged() as true.
                if (!game.isDataChanged()) {
                    game.initData(currentLevel, data.getData(currentLevel));
                }
                game.setGuide(needGuide());
                game.start();

                // Saves the checkbox state of the first start and then forces it on, so the
                // training's own sound plays; the saved value is posted back in onDestroy.
                if (!isModifiedSoundCb) isBgMusicPlaying = cb_sound.isChecked();
                isModifiedSoundCb = true;
                cb_sound.setChecked(true);
            }
        });
    }

    @Override
    public void onControlClick(View v, int groupId) {
        switch (groupId) {
            case 0:
                //重试
                game.restart(currentLevel, data.getData(currentLevel));
                break;
            case 1:
                // Shows the help pop again and cancels the game so it stops while the help is
                // visible.
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    game.cancelGame();
                }
                break;
            case 2:
                //选择等级
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new
                        OnLevelSelectedListener() {
                            @Override
                            public void onLevelSelected(int level) {
                                levelPop.dismiss();
                                // The chosen level is stored before startGame, so the new round
                                // loads that level's data.
                                currentLevel = level;
                                startGame();
                            }
                        }, 0xff4da7d2);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3:
                //统计
                statisticsPop = PopWindowHelper.getStatisticsPop(this, 0xff4da7d2, new
                        OnStartListener() {
                            @Override
                            public void onStart() {
                                startGame();
                            }
                        });
                // The game is cancelled while statistics are shown, and the pop's start callback
                // begins a new round.
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
        }
    }

    private void startGame() {
        // Guide mode must be set before start, because the game checks it while running.
        game.setGuide(needGuide());
        game.initData(currentLevel, data.getData(currentLevel));
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup flGame) {
        game = new MistakenGame(this);
        flGame.addView(game.getGameView());
        // Loads the current level's data as soon as the view is added, so the game has options to
        // show before the first start.
        game.initData(currentLevel, data.getData(currentLevel));
    }


    @Override
    protected void onPause() {
        super.onPause();
        game.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (game != null)
            game.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isModifiedSoundCb) {
            // Restores the sound checkbox on the audition menu through its SoundEvent subscriber.
            App.getBus().post(new SoundEvent(isBgMusicPlaying));
        }
        game.onDestroy();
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
            // The statistics view is always told to clean up, whether or not the pop is still
            // showing.
            if (statisticsPop != null) {
                StatisticsListView view = (StatisticsListView) statisticsPop.getContentView();
                view.onDestroy();
                if (statisticsPop.isShowing()) {
                    statisticsPop.dismiss();
                }
            }
        }
    }
}
