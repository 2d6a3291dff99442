/*
 * Runs one listening-training game inside BaseTrainActivity: it creates an AntijamGame in the left
 * content area and feeds it level data from AntijamData. The game reports progress as GameEvent
 * posts on the bus. onGameEvent turns these into info-text updates, guide steps, elapsed-time
 * measurement, statistics saves and success or fail popups. Control buttons restart the game or
 * open the intro, level or statistics popup, cancelling the running game first. The sound checkbox
 * is forced on when a round starts, and its previous state is posted back as a SoundEvent when the
 * activity is destroyed.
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
import zenvivik.com.cn.superattention2.data.AntijamData;
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.AuditionGameInfo;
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

public class AntijamActivity extends BaseTrainActivity
{
    private AntijamGame game;
    private boolean isBgMusicPlaying;
    private boolean isModifiedSoundCb;
    private AntijamData data;
    private GameInfoBean gameInfoBean;
    private int errorPart;
    private int totalPart;
    private long startTime;
    /**
     * Soft references, so a popup may already be gone by the time onDestroy checks it.
     */
    private SoftReference<PopupWindow> successPop;
    private SoftReference<PopupWindow> failPop;
    private PopupWindow levelPop;
    private PopupWindow statisticsPop;
    private Indicator guideIndicator;

    // 当前引导步骤
    private int guideStep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        data = new AntijamData(this);
    }

    /**
     * Shows one guide step: step 0 highlights the elapsed-time text, steps 1 to 3 point the
     * indicator at the game's view for that step, and larger steps do nothing.
     */
    private void guide(int step)
    {
        if (step == 0)
        {
            guider.showTimeElapse(tvInfos[1]);
        } else if (step <= 3)
        {
            View guideView = game.getGuideView(step);
            // The indicator is created once; later steps move the existing one with an animation
            // and restart its bounce when the move ends.
            if (guideIndicator == null)
            {
                guideIndicator = guider.add(guideView, false)
                        .showFinger(true)
                        .bounce()
                        .start()
                        .substrate();
            } else
            {
                guideIndicator.visible(true).moveTo(guideView)
                        .listener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                guideIndicator.showFinger(true).bounce().syncTarget().resume();
                            }
                        })
                        .start();
            }
            // The listener captures this call's step, so each step installs its own handler and
            // only step 3 ends the guide.
            guideIndicator.clickListener(indicator ->
            {
                // 最后一步结束引导，其余步骤先隐藏指示器
                if (step == 3)
                {
                    guideIndicator.showFinger(false);
                    guider.showEnd(500);
                } else
                {
                    guideIndicator.visible(false).bounce().pause().apply();
                }
                return false;
            });
        }
    }

    @Override
    public void onGuiderShow()
    {
        super.onGuiderShow();
        // Shows the step reached so far, so reopening the guider resumes rather than restarts the
        // sequence.
        guide(guideStep);
    }

    @Override
    public void onGuiderDismiss()
    {
        super.onGuiderDismiss();
        // Closing the guider starts a fresh round with newly loaded data.
        startGame();
    }

    @Override
    public IGame<?> getGame()
    {
        return game;
    }

    /**
     * 处理游戏事件
     * @param event
     */
    @Override
    @Subscribe
    @MainThread
    public void onGameEvent(GameEvent event)
    {
        switch (event.eventType)
        {
            // Advances the guide one step per event; with guideStep at 0, the first event shows
            // step 1.
            case 0:
                if (needGuide())
                    guide(++guideStep);
                break;
            case GameEvent.START:
                showGuider();
                // At round start, this resets the timer reference and the error count and takes
                // the part total from intData.
                startTime = System.currentTimeMillis();
                errorPart = 0;
                totalPart = event.intData;
                // currentLevel 0 and 1 map to the first two labels, and any other value maps to
                // the third.
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "15"));
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + totalPart));
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "0"));
                break;
            case GameEvent.TIME_UPDATE:
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "" + event.intData));
                break;
            case GameEvent.SUCCESS:
                double elapsedMillis = System.currentTimeMillis() - startTime;
                // Elapsed time is rounded up to whole seconds; for example, 12,300 ms gives 13.
                gameEndTime = (int) Math.ceil(elapsedMillis / 1000.0d);
                saveStatisticsBeanToDb(true);
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        // Dismissing the success popup starts another round with fresh data.
                        game.restart(currentLevel, data.getData());
                    }
                });
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL:
                elapsedMillis = System.currentTimeMillis() - startTime;
                gameEndTime = (int) Math.ceil(elapsedMillis / 1000.0d);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                // The remaining count is the total minus intData minus the errors so far; for
                // example, 15 − 4 − 1 = 10.
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + (totalPart - event.intData - errorPart)));
                break;
            case GameEvent.PART_ERROR:
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                // intData replaces the stored error count instead of being added to it.
                errorPart = event.intData;
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], "" + errorPart));
                break;
            case GameEvent.DATA_INITED:
                onDataInited();
                // The same colour value is passed to the intro, level and statistics popups.
                setBackgroundColor(-3796611);
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getInfoParams()
    {
        // Initial values for the four info texts: the level label, then the fixed strings 15, 15
        // and 0.
        return new String[]{
                currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级",
                "15",
                "15",
                "0"};
    }

    @Override
    public GameInfoBean getGameInfo()
    {
        // This also caches the bean that onGameEvent formats into, so it must have run before any
        // event that writes info text.
        return gameInfoBean = GameInfoData.getGameInfoBean(AuditionGameInfo.ANTIJAM);
    }

    @Override
    public AlertPopBean getAlertPopData()
    {
        return new AlertPopBean(
                R.drawable.star_18,
                "仔细听语音，请在语音播报完毕后的5秒钟内找出没有报出的字。本训练难度分为三级，通过五次同级训练可解锁下一级训练。",
                -3796611, new OnStartListener()
        {
            @Override
            public void onStart()
            {
                // Data is reloaded only when isDataChanged returns false; otherwise the game keeps
                // the data it already holds.
                if (!game.isDataChanged())
                {
                    game.initData(currentLevel, data.getData());
                }
                game.setGuide(needGuide());
                game.start();
                // The checkbox's state before the first start is kept so onDestroy can post it
                // back, and isModifiedSoundCb marks that a restore is needed.
                if (!isModifiedSoundCb) isBgMusicPlaying = cb_sound.isChecked();
                isModifiedSoundCb = true;
                cb_sound.setChecked(true);
            }
        });
    }

    @Override
    public void onControlClick(View v, int index)
    {
        switch (index)
        {
            case 0://重来
                game.restart(currentLevel, data.getData());
                break;
            case 1://介绍
                // The intro shows only if alertPop exists, and the game is cancelled only in that
                // case.
                if (alertPop != null)
                {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    game.cancelGame();
                }
                break;
            case 2://选级
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener()
                {
                    @Override
                    public void onLevelSelected(int level)
                    {
                        // Picking a level closes the popup and starts a new round at that level.
                        levelPop.dismiss();
                        currentLevel = level;
                        startGame();
                    }
                }, -3796611);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3://详细
                statisticsPop = PopWindowHelper.getStatisticsPop(this, -3796611, new OnStartListener()
                {
                    @Override
                    public void onStart()
                    {
                        startGame();
                    }
                });
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
        }
    }

    /**
     * Reloads level data every time, unlike the intro's start button, which skips initData when
     * the game reports changed data.
     */
    private void startGame()
    {
        game.setGuide(needGuide());
        game.initData(currentLevel, data.getData());
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup leftContent)
    {
        game = new AntijamGame(this);
        leftContent.addView(game.getGameView());
        // Loads data for the current level as soon as the game view is attached, ahead of any
        // start.
        game.initData(currentLevel, data.getData());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        game.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // game is created in initLeftContent, so this check covers a resume that comes before it.
        if (game != null)
            game.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Restores the user's sound checkbox state only if a round start overrode it.
        if (isModifiedSoundCb)
        {
            App.getBus().post(new SoundEvent(isBgMusicPlaying));
        }
        super.onDestroy();
        game.onDestroy();
        // SoftReference.get can return null at any time, so each popup is checked through get
        // before it is dismissed.
        synchronized (this)
        {
            if (failPop != null && failPop.get() != null && failPop.get().isShowing())
            {
                failPop.get().dismiss();
                failPop = null;
            }

            if (successPop != null && successPop.get() != null && successPop.get().isShowing())
            {
                successPop.get().setOnDismissListener(null);
                successPop.get().dismiss();
                successPop = null;
            }

            if (levelPop != null && levelPop.isShowing())
            {
                levelPop.dismiss();
            }

            // The content view is cast to StatisticsListView and shut down whether or not its
            // popup is still showing.
            if (statisticsPop != null)
            {
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing())
                    statisticsPop.dismiss();
            }
        }
    }
}
