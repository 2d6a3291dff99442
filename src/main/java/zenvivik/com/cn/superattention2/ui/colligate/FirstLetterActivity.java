/*
 * Runs the first-letter training game on top of BaseTrainActivity. It creates a FirstLetterGame as
 * the left content, feeds it level data from FirstLetterData, and reacts to GameEvents from the
 * bus by updating the four info lines, playing sounds, recording results and showing success or
 * failure popups. Event 8 triggers the base view setup, and a round starts from the intro popup's
 * start button or when the guide closes. The guide walks an indicator across four views of the
 * game, and the control rows restart the round, reopen the intro, pick a level or show statistics.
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
import zenvivik.com.cn.superattention2.bean.FirstLetterBean;
import zenvivik.com.cn.superattention2.bean.FirstLetterBeanForGame;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.data.FirstLetterData;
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

public class FirstLetterActivity extends BaseTrainActivity {

    private FirstLetterGame game;
    private int totalCount;
    private long startTime;//记录游戏开始时间
    private FirstLetterData data;
    /**
     * The popups are held through SoftReference, so onDestroy must check get() for null before
     * dismissing them.
     */
    private SoftReference<PopupWindow> failPop;
    private SoftReference<PopupWindow> successPop;
    private PopupWindow levelPop;
    private PopupWindow statisticsPop;
    /**
     * The same theme color is used for the background, the intro popup, the level picker and the
     * statistics popup.
     */
    private int color = 0xFF45ACCB;
    private FirstLetterBeanForGame currentLeveData;
    private GameInfoBean gameInfoBean;
    private Indicator guideIndicator;
    private FirstLetterBean firstLetterBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new FirstLetterData(this);
        // The value stays -1 until a round ends, so a statistic saved before that records "/" as
        // its time.
        gameEndTime=-1;
    }

    /**
     * 引导页出现时的回调
     */
    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        guide(1);
    }

/**
     *
     * 用于引导，根据传入步骤guide，显示不同的指引图
     * @param guideStep
     *
     */

private void guide(final int guideStep) {
    if (guideStep == 1) {
        // Only the first step also highlights the game's title view, at a fixed width.
        guider.add(game.getTitleView(), false).width(getResources().getDimensionPixelSize(R.dimen.item_count_game_high_level_size)).apply();
    }
    // Steps 1 to 4 each point at game.getGuideView(step). The first step creates the indicator,
    // and later steps slide it over after a 500 ms delay, hiding the finger and pausing the bounce
    // while it moves and restoring both on arrival.
    if (guideStep <= 4) {
        final View target = game.getGuideView(guideStep);
        if (guideIndicator == null) {
            guideIndicator = guider.add(target, false).showFinger(true).toRound().bounce().start().substrate();
        } else {
            guideIndicator.moveTo(target).listener(new AnimatorListenerAdapter() {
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
        // Each click on the indicator advances one step, so after the fourth click guideStep is 5
        // and the else branch ends the guide.
        guideIndicator.clickListener(new Indicator.OnClickListener() {
            @Override
            public boolean onClick(Indicator indicator) {
                guide(guideStep + 1);
                return false;
            }
        });
    } else {
        guideIndicator.showFinger(false);
        // Ending the guide leads to onGuiderDismiss, which records the guide as seen and starts a
        // round.
        guider.showEnd(500);
    }
}

    /**
     * 引导页消失时的回调
     */
    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // The base call has already cancelled the game, so a fresh round is started here.
        startGame();
    }

    @Override
    public IGame<?> getGame() {
        return game;
    }

    /**
     * 事件监听器
     *
     * @param event Game发的游戏事件，通过type判断。
     */
    @Subscribe
    @MainThread
    @Override
    public void onGameEvent(GameEvent event) {
        switch (event.eventType) {
            case GameEvent.START://游戏开始，初始化数据和显示。
                // showGuider does nothing unless a guide is still needed and not already showing.
                showGuider();
                startTime = System.currentTimeMillis();
                // For the start event, intData carries the total number of targets.
                totalCount = event.intData;
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0],
                        currentLevel==0?"初级":currentLevel==1?"中级":"高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1],
                        "0"));
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2],
                        totalCount+""));
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3],
                        "0"));
                break;
            case GameEvent.SUCCESS://游戏完成，显示游戏成功。
                // Elapsed time is rounded up to whole seconds. Example: 2300 ms gives 2.3, which
                // ceils to 3.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                saveStatisticsBeanToDb(true);
                // The popup's dismiss restarts at currentLevel. Because saveLevelStageOnSuccess
                // runs before the dismiss, a level unlocked by this win is already current when
                // the restart happens.
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        game.restart(currentLevel, data.getData(currentLevel));
                    }
                });
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL://游戏失败，显示游戏失败。
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                saveStatisticsBeanToDb(false);
                // A failure does not restart automatically; the player must use a control row.
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            case GameEvent.PART_SUCCESS://游戏成功一次，显示播放正确声音，更新对应显示。
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                // intData is the number found so far, so the remaining count is the total minus
                // it. Example: a total of 10 with 3 found shows 3 found and 7 remaining.
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1],
                        ""+event.intData));
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2],
                        ""+(totalCount-event.intData)));
                break;
            case GameEvent.PART_ERROR://游戏错误一次，播放错误声音，更新对应显示。
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                // intData here is the running error count.
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3],
                        ""+event.intData));
                break;
            case GameEvent.DATA_INITED: {//初始化视图
                currentLeveData = data.getData(currentLevel);
                // Event 8 is what builds the base views, so tvInfos and root stay null until the
                // game posts it.
                onDataInited();
                setBackgroundColor(color);
                break;
            }
        }
    }

    /**
     *
     * @return 初始化infos的参数，在BaseTrainActivity中会将它们格式化进gameInfo中的信息
     */
    @Override
    public String[] getInfoParams() {
        // There is one parameter for each of the four info lines: the level label, then zero for
        // found, remaining and errors.
        return new String[]{currentLevel==0?"初级":currentLevel==1?"中级":"高级","0","0","0"};
    }

    /**
     *
     * @return 返回设置的游戏信息，记录设置在GameInfoData类中。
     */
    @Override
    public GameInfoBean getGameInfo() {
        // The bean is cached because onGameEvent reformats the info lines from its texts.
        gameInfoBean= GameInfoData.getGameInfoBean(ColligateGameInfo.FIRST_LETTER);
        return gameInfoBean;
    }

    /**
     * @return 获取提示框数据。
     */
    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_7,"请在一组杂乱无章的表格中找出题目中要求的英语单词或者成语，本次训练难度分为三级，通过五次同级训练即可解锁下一级训练。",color,new OnStartListener() {
            @Override
            public void onStart() {
                if(!game.isDataChanged()) game.initData(currentLevel,data.getData(currentLevel));
                game.start();
            }
        });
    }

    /**
     * 控制条点击事件
     * @param view
     * @param index
     */
    @Override
    public void onControlClick(View view, int index) {
        switch (index) {
            case 0://游戏重新开始
                game.restart(currentLevel,data.getData(currentLevel));
                break;
            case 1://显示提示框
                // alertPop is null until onDataInited has posted it, in which case nothing
                // happens.
                if (alertPop != null) alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
            case 2://显示等级选择框
                // The picker limits the choices to availableLevel. Picking a level closes the
                // picker, switches currentLevel and starts a new round with that level's data.
                levelPop = PopWindowHelper.getLevelPop(this,availableLevel,new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        levelPop.dismiss();
                        currentLevel = level;
                        startGame();
                    }
                },color);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
            case 3://显示统计框
                statisticsPop = PopWindowHelper.getStatisticsPop(this, color, new OnStartListener() {
                    @Override
                    public void onStart() {
                        startGame();
                    }
                });
                // The running round is cancelled while statistics are shown, and the popup's start
                // callback begins a new one.
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
        }
    }

    //开始游戏，更新数据
    private void startGame() {
        // Data is always reloaded for currentLevel, so level changes take effect here.
        game.initData(currentLevel,data.getData(currentLevel));
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup leftContent) {
        // The game is created during initView, so getGame returns null until onDataInited has run.
        game = new FirstLetterGame(this);
        leftContent.addView(game);
        game.initData(currentLevel,data.getData(currentLevel));
    }

    /**
     * 用于在页面销毁时取消所有弹窗
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            // Each soft reference is null-checked because the popup may already have been
            // reclaimed.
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
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing()) statisticsPop.dismiss();
            }
        }
    }
}
