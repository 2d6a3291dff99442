/*
 * Hosts the pearl-and-shell training screen: it creates a FindPearlsGame, feeds it level data from
 * PearlShellData and reacts to the game's events on the app bus. Each event type updates the info
 * labels, plays a sound, saves statistics or shows the success or fail popup. The guide overlay
 * follows the game's guide shell, and the game starts once the guide is dismissed. The control
 * buttons cancel the running game before any popup opens, and a restart or level change rebuilds
 * the data through initData followed by start.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.graphics.RectF;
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
import zenvivik.com.cn.superattention2.data.PearlShellData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

/**
 * Function:闪珠
 */
public class FindPearlsActivity extends BaseTrainActivity {
    private FindPearlsGame game;
    /**
     * Held through soft references, so onDestroy must check both the reference and its content
     * before dismissing.
     */
    private SoftReference<PopupWindow> successPop, failPop;
    private PopupWindow levelPop, statisticsPop;
    /**
     * totalPart is the pearl count from the init event and is used to show how many are left.
     */
    private int totalPart, errorPart;
    private long startTime;//游戏开始时间（毫秒）
    private Indicator mGuideIndicator;
    /**
     * Makes the click hint during the guide appear only once, on the first timer tick.
     */
    private boolean guideShowEnd;
    private PearlShellData data;
    private GameInfoBean gameInfoBean;
    private ShellItem mGuideView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        game = new FindPearlsGame(this);
        // The data source takes the game, and getData(level) is then passed on each initData call.
        data = new PearlShellData(game);
        onDataInited();
        setBackgroundColor(0xFF2858A4);//设置背景颜色
    }

    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        guide();
    }

    private void guide() {
        // updateIndicator must run first, since it assigns mGuideView, which is used on the next
        // line.
        updateIndicator(false);
        mGuideView.setOnShellChangeListener(new ShellItem.OnShellChangeListener() {
            @Override
            public void onShellChange(ShellItem view) {
                updateIndicator(false);
            }
        });
    }

    /**
     * 刷新引导区域（遮罩小窗动画效果）
     */
    private void updateIndicator(boolean showClick) {
        mGuideView = game.getGuideView();
        float left = mGuideView.pos[0];
        float top = mGuideView.pos[1];
        // Scales the bitmap size to the screen: at 480 dpi the ratio is 0.667, so a 90 px high
        // bitmap covers 60 px.
        double ratio = 320 / (double) AppUtils.getDPI(this);
        // pos is treated as the bottom-left corner, so the rectangle runs upward from pos[1] by
        // the scaled height.
        RectF rect = new RectF(left, top - (int) (ratio * mGuideView.bitmap.getHeight()),
                left + (int) (ratio * mGuideView.bitmap.getWidth()), top);
        // The indicator is created once and then only moved with offsetTo, so repeated updates do
        // not stack windows.
        if (mGuideIndicator == null) {
            mGuideIndicator = guider.add(rect, true);
        } else {
            mGuideIndicator.offsetTo(rect).apply();
        }
        if (showClick) {
            Indicator clickOnce = guider.add(R.drawable.click_once);
            // The click hint is centred above the guide window with a 12dp gap.
            clickOnce.offsetTo(mGuideIndicator.centerX() - clickOnce.getWidth() / 2, mGuideIndicator.getTop() - clickOnce.getHeight() - SizeUtils.dp2px(12)).apply();
            mGuideIndicator.syncTouchBounds().clickListener(clicked -> {
                // Tapping the guided shell ends the guide after 500 ms and removes the hint; the
                // listener returns false.
                guider.showEnd(500);
                guider.remove(clickOnce);
                return false;
            });
        }
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // The game starts only after the guide closes, so the guide never counts against play
        // time.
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
            case GameEvent.START_DELAYED://数据初始化
                showGuider();
                errorPart = 0;
                // Also shows the total as the count still to find; case 5 then lowers it.
                totalPart = event.intData;//闪珠总数
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "10"));
                tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "0"));
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], totalPart + ""));
                break;
            case GameEvent.START:
                startTime = System.currentTimeMillis();
                break;
            case GameEvent.TIME_UPDATE:
                // Only the first timer tick during the guide adds the time highlight and the click
                // hint.
                if (isGuiding()) {//如果是在引导中
                    if (!guideShowEnd) {
                        guider.showTimeElapse(tvInfos[1]);
                        updateIndicator(true);
                        guideShowEnd = true;
                    }
                }
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], event.intData + ""));
                break;
            case GameEvent.SUCCESS:
                // Elapsed time is rounded up to whole seconds: 12.3 s gives 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);//游戏结束时间
                saveStatisticsBeanToDb(true);//保存过程到数据库
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing the success popup starts a new round at the same level with
                        // fresh data.
                        game.restart(currentLevel, data.getData(currentLevel));
                    }
                });
                saveLevelStageOnSuccess();//关卡之间的解锁式控制
                break;
            case GameEvent.FAIL:
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, this, R.drawable.game_over2);
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                // The event carries the number found so far, so the label shows the total minus
                // that number.
                tvInfos[3].setText(String.format(gameInfoBean.tvInfoText[3], (totalPart - event.intData) + ""));
                break;
            case GameEvent.PART_ERROR:
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                // Only the latest error count is kept here.
                errorPart = event.intData;
                break;
        }
    }

    @Override
    public String[] getInfoParams() {
        // The level name, then "10", then "0" errors, then the pearls left as "1" to "3".
        return new String[]{currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级",
                "10", "0", currentLevel == 0 ? "1" : currentLevel == 1 ? "2" : "3"};
    }

    @Override
    public GameInfoBean getGameInfo() {
        gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.DISTRIBUTIVITY);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_13, "训练开始后，贝壳会张开，显示是否含有珍珠，之后所有贝壳合上并随意移动位置。请在规定时间内找出含有珍珠的贝壳。本训练难度分为三级，通过五次同级训练可解锁下一级训练。", 0xFF2858A4, new OnStartListener() {
            @Override
            public void onStart() {
                // Data is initialized only when none is pending yet, so a data set loaded earlier
                // is not replaced before starting.
                if (!game.isDataChanged()) {
                    game.initData(currentLevel, data.getData(currentLevel));//再次初始化游戏数据，开始新游戏
                }
                game.start();
            }
        });
    }

    @Override
    public void onControlClick(View view, int controlId) {
        switch (controlId) {
            case 0://重新训练
                game.restart(currentLevel, data.getData(currentLevel));
                break;
            case 1://显示训练说明
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    // The game is cancelled while the instructions are open.
                    game.cancelGame();
                }
                break;
            case 2://选择等级的
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {//等级改变的监听
                        levelPop.dismiss();//等级选择过后消失
                        // The new level is used both for data and for later restarts and
                        // statistics.
                        currentLevel = level;//更新等级
                        startGame();//重新开始游戏
                    }
                }, 0xFF2858A4);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3://训练统计
                statisticsPop = PopWindowHelper.getStatisticsPop(this, 0xFF2858A4, new OnStartListener() {
                    @Override
                    public void onStart() {//开始新一轮的游戏
                        startGame();
                    }
                });
                // Cancelling the game first keeps the timer from running behind the statistics
                // popup.
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
        }
    }

    private void startGame() {
        // initData before start is needed so that start sees fresh data and restarts the timer.
        game.initData(currentLevel, data.getData(currentLevel));//再次初始化游戏数据，开始新游戏
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup parent) {
        // The game is itself a view, added to the left area and then filled with data for the
        // current level.
        parent.addView(game);
        game.initData(currentLevel, data.getData(currentLevel));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        game.onDestroy();
        // Locks on the activity while the popups are torn down.
        synchronized (this) {//以这个为同步的对象
            if (failPop != null && failPop.get() != null && failPop.get().isShowing()) {
                failPop.get().dismiss();
                failPop = null;
            }
            if (successPop != null && successPop.get() != null && successPop.get().isShowing()) {
                successPop.get().setOnDismissListener(null);
                successPop.get().dismiss();
                successPop = null;
            }
            if (levelPop != null && levelPop.isShowing()) {
                levelPop.dismiss();
            }
            if (statisticsPop != null) {
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing()) {
                    statisticsPop.dismiss();
                }
            }
        }
    }
}
