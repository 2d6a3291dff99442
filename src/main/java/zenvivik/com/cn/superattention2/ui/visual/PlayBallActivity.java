/*
 * Runs the ball-and-plank training screen on top of the base training activity and drives its
 * first-run guide. Bus events from the game update the level and countdown texts, record
 * statistics and show the success or fail popup. The control buttons restart the game, or stop it
 * behind the hint, level or statistics popups. During the guide the game calls back through
 * OnPlayBallListener. onNeedPlayBall marks where the plank must go and shows an arrow and an
 * animated finger. onGameDraw keeps indicators on the ball and plank and resumes the paused ball
 * once the plank reaches the mark. After four guided catches the guide ends.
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
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.VisualGameInfo;
import zenvivik.com.cn.superattention2.data.PlayBallData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;

public class PlayBallActivity extends BaseTrainActivity implements PlayBallGame.OnPlayBallListener {
    /**
     * Shared colour for the screen background, the alert popup and the level and statistics
     * popups.
     */
    private int color = 0xffeba72a;
    private PlayBallGame game;
    private PlayBallData playBallData;
    private long startTime;

    private Indicator mBallIndicator;
    private Indicator mPlankIndicator;
    private Indicator mPlankTargetIndicator;

    /**
     * Counts guided catches: resumeBall adds one per catch, and from 4 on onGameDraw and
     * onNeedPlayBall do no guide work.
     */
    private int guideStep;
    private Indicator arrowIndicator, fingerIndicator;
    /**
     * Set once in guide(1) and reused by onNeedPlayBall, so every later arrow appears where the
     * first one did.
     */
    private float arrowLeft;
    private int arrowTop;
    private GameInfoBean gameInfoBean;

    /**
     * The result popups are held softly, so onDestroy checks both the reference and what it points
     * to before dismissing.
     */
    private SoftReference<PopupWindow> failPop;
    private SoftReference<PopupWindow> successPop;
    private PopupWindow levelPop;
    private PopupWindow statisticsPop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // playBallData is built before onDataInited, so later calls that pass it on, such as
        // initLeftContent and every restart, get a non-null value.
        playBallData = new PlayBallData(this);
        onDataInited();

        setBackgroundColor(color);
    }

    private void guide(int step) {
        switch (step) {

            // Registers this activity as the game listener and redraws once, so the first
            // onGameDraw can place the ball and plank indicators; the guider is also told not to
            // consume touch events.
            case 1:
                game.setOnPlayBallListener(this);
                game.invalidate();

                guider.setComsumeTouchEvent(false);
                arrowIndicator = guider.add(R.drawable.arow_left_and_right);
                // The arrow sits 120dp above the guider's bottom edge, centred on the ball; for
                // example, a guider height of 1000, an arrow height of 60 and 120dp = 240px give a
                // top of 700.
                arrowTop = guider.getHeight() - arrowIndicator.getHeight() - SizeUtils.dp2px(120);
                arrowLeft = game.getBall().getLoc().centerX() - arrowIndicator.getWidth() / 2;
                arrowIndicator.offsetTo(arrowLeft, arrowTop).apply();
                // The finger slides from the arrow's left edge to its right edge over 1200 ms and
                // repeats.
                fingerIndicator = guider.add(R.drawable.finger)
                        .offsetTo(arrowIndicator.getLeft(), arrowIndicator.centerY())
                        .moveTo(arrowIndicator.getRight(), arrowIndicator.centerY())
                        .duration(1200)
                        .repeat(-1, 1)
                        .start()
                        .substrate();
                break;

        }
    }

    @Override
    public void onGuiderShow() {
        super.onGuiderShow();

        guide(1);
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();

        // Closing the guide restarts the current level from a fresh state.
        game.restart(currentLevel, playBallData);
    }

    @Override
    public IGame<?> getGame() {
        return game;
    }

    @Subscribe
    @Override
    public void onGameEvent(GameEvent event) {
        switch (event.eventType) {

            // intData is the countdown value from the game; level index 0 and 1 map to their
            // labels, and any other index gets the last label.
            case GameEvent.START://游戏开始

                showGuider();

                startTime = System.currentTimeMillis();
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], ("" + event.intData)));
                break;

            case GameEvent.TIME_UPDATE://游戏时间过去

                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], ("" + event.intData)));
                break;

            case GameEvent.SUCCESS://游戏成功

                // Elapsed play time is rounded up to whole seconds, so 20.3 s is stored as 21.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                saveStatisticsBeanToDb(true);
                // Closing the success popup restarts the same level; the level stage is saved
                // after the popup is shown.
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        game.restart(currentLevel, playBallData);
                    }
                });
                saveLevelStageOnSuccess();
                break;

            case GameEvent.FAIL://游戏失败

                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                saveStatisticsBeanToDb(false);//保存数据
                // The fail popup gets no dismiss listener here, so nothing in this class restarts
                // the game after it.
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
        }
    }

    @Override
    public String[] getInfoParams() {
        // The seconds per level match the gameTime values set in PlayBallGame.setLevel: 20, 30 and
        // 50.
        return new String[]{
                        currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级",
                        currentLevel == 0 ? "20" : currentLevel == 1 ? "30" : "50"
        };
    }

    @Override
    public GameInfoBean getGameInfo() {
        gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.MOTION_CONTROL);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(
                R.drawable.star_16,
                "通过左右滑动来控制弹板移动方向，接住掉下的弹球。当弹球碰到砖块或者墙面时会反弹，在规定时间内弹球不落地即可过关。本训练难度分为三级，通过五次同级训练可解锁下一级训练。\n" +
                        "初级：小球移动速度较慢，20秒不落地即可过关。\n" +
                        "中级：小球移动速度较快，30秒不落地即可过关\n" +
                        "高级：小球移动速度很快，50秒不落地即可过关",
                color,
                new OnStartListener() {
                    @Override
                    public void onStart() {
                        // isDataChanged stays true from initData until start(). While it is true,
                        // the data is already fresh and start() only announces the game. Otherwise
                        // a full restart resets the plank, the ball and the blocks.
                        if (!game.isDataChanged())
                            game.restart(currentLevel, playBallData);
                        else
                            game.start();
                    }
                }
        );
    }

    @Override
    public void onControlClick(View view, int index) {

        switch (index) {

            case 0://重置游戏

                game.restart(currentLevel, playBallData);
                break;
            case 1://提示
                // Each popup branch calls cancelGame, which stops the ball and the countdown while
                // the popup covers the game.
                if (alertPop == null) return;
                alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 2://关卡
                // A new level popup is built on every click; picking a level closes it, stores the
                // level and restarts with it.
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        levelPop.dismiss();
                        currentLevel = level;
                        game.restart(currentLevel, playBallData);
                    }
                }, color);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3://统计
                // Starting again from the statistics popup restarts the current level.
                statisticsPop = PopWindowHelper.getStatisticsPop(this, color, new OnStartListener() {
                    @Override
                    public void onStart() {
                        game.restart(currentLevel, playBallData);
                    }
                });
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
        }
    }

    @Override
    public void initLeftContent(ViewGroup left) {
        // The game view is created here and loaded with the current level and playBallData; it
        // reads blockData from that data in setLevel.
        game = new PlayBallGame(this);
        left.addView(game);
        game.initData(currentLevel, playBallData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ball and timer and unregisters the game from the bus before any popups are
        // dismissed.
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

            // The statistics content view is always destroyed, even when the popup is not showing.
            if (statisticsPop != null) {
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing()) statisticsPop.dismiss();
            }
        }
    }

    @Override
    public void onPlayBall() {
        // Called on the first tap and on each plank hit. It removes the guide arrow and hides the
        // finger, then hands the countdown text to the guider.
        if (arrowIndicator != null) {
            guider.remove(arrowIndicator);
        }

        if (fingerIndicator.isVisible()) {
            fingerIndicator.visible(false).moveTo().pause().apply();
        }

        guider.showTimeElapse(tvInfos[1]);
    }

    /**
     * Set by onNeedPlayBall: true when the plank target lies left of the plank's centre.
     * onGameDraw reads it to tell when the plank has passed the target.
     */
    private boolean plankTargetToLeft;

    @Override
    public void onGameDraw() {
        RectF ballLoc = game.getBall().getLoc();
        RectF plankLoc = game.getPlank().getLoc();
        // The indicators are created on the first draw and then moved to follow the ball and plank
        // every frame.
        if (mBallIndicator == null) {
            mBallIndicator = guider.add(ballLoc, true);
        } else {
            mBallIndicator.offsetTo(ballLoc).apply();
        }

        if (mPlankIndicator == null) {
            mPlankIndicator = guider.add(plankLoc, false);
        } else {
            mPlankIndicator.offsetTo(plankLoc).apply();

            if (guideStep >= 4) return;
            if (mPlankTargetIndicator == null) return;

            Ball ball = game.getBall();
            if (ball.isPaused()) {
                // delta is the plank centre minus the target centre. For example, with a ball
                // width of 40, a plank centre of 300 and a target centre of 320, delta is -20,
                // which is close enough: the plank snaps to the target and the ball resumes.
                // Otherwise the ball resumes once the plank has crossed the target from the side
                // it started on.
                float delta = plankLoc.centerX() - mPlankTargetIndicator.centerX();
                if (Math.abs(delta) < ballLoc.width()) {
                    //板和板要移动到的位置相同
                    plankLoc.offsetTo(mPlankTargetIndicator.getLeft(), plankLoc.top);
                    resumeBall(ball);
                } else if (plankTargetToLeft) {
                    if (delta < 0) {
                        resumeBall(ball);
                    }
                } else if (!plankTargetToLeft) {
                    if (delta > 0) {
                        resumeBall(ball);
                    }
                }
            }
        }
    }

    /**
     * Bounces the paused ball off the plank, lets it move again and counts one guided catch. On
     * the fourth catch, the ball and plank indicators are removed and the guide end is shown after
     * 500 ms.
     */
    private void resumeBall(Ball ball) {
        ball.processCollisionWithPlank();
        ball.resume();
        //引导步骤加1
        guideStep += 1;

        if (guideStep == 4) {
            guider.remove(mBallIndicator);
            guider.remove(mPlankIndicator);
            guider.showEnd(500);
        }

        if (arrowIndicator != null) {
            guider.remove(arrowIndicator);
        }

        if (fingerIndicator.isVisible()) {
            fingerIndicator.visible(false).moveTo().pause().apply();
        }

        if (mPlankTargetIndicator != null) {
            mPlankTargetIndicator.visible(false).apply();
        }
    }

    @Override
    public void onNeedPlayBall() {
        // Moves the paused ball to rest half a plank height above the plank. It then centres a
        // plank-sized target under the ball, clamped inside the game width. For example, with a
        // width of 1080, a plank width of 200 and a ball centre of 1050, left starts at 950; the
        // right edge would be 1150, so left becomes 880.
        if (guideStep >= 4) return;
        RectF ballLoc = game.getBall().getLoc();
        RectF plankTarget = new RectF(game.getPlank().getLoc());
        ballLoc.offsetTo(ballLoc.left, plankTarget.top - ballLoc.height() - plankTarget.height() / 2);

        float plankLeft = ballLoc.centerX() - plankTarget.width() / 2;
        if (plankLeft < 0) plankLeft = 0;
        float plankRight = plankLeft + plankTarget.width();
        if (plankRight > game.getWidth()) {
            plankLeft = game.getWidth() - plankTarget.width();
        }
        plankTarget.offsetTo(plankLeft, plankTarget.top);

        if (mPlankTargetIndicator == null) {
            mPlankTargetIndicator = guider.add(plankTarget, false);
        } else {
            mPlankTargetIndicator.visible(true).showFinger(false).offsetTo(plankTarget).apply();
        }

        // The direction picks the arrow image. The old arrow is removed first, so only one arrow
        // is on screen at a time.
        plankTargetToLeft = (mPlankTargetIndicator.centerX() - mPlankIndicator.centerX()) < 0;
        int res = plankTargetToLeft ? R.drawable.arrow_left : R.drawable.arrow_right;

        if (arrowIndicator != null) {
            guider.remove(arrowIndicator);
        }

        arrowIndicator = guider.add(res);
        arrowIndicator.offsetTo(arrowLeft, arrowTop).apply();

        // The finger animates in the direction the player must swipe: right to left for a target
        // on the left, left to right otherwise.
        if (plankTargetToLeft) {
            fingerIndicator.visible(true).showFinger(false).offsetTo(arrowIndicator.getRight(), arrowIndicator.centerY()).moveTo(arrowIndicator.getLeft(), arrowIndicator.centerY())
                    .duration(1200)
                    .repeat(-1, 1)
                    .start()
                    .substrate();
        } else {
            fingerIndicator.visible(true).showFinger(false).offsetTo(arrowIndicator.getLeft(), arrowIndicator.centerY()).moveTo(arrowIndicator.getRight(), arrowIndicator.centerY())
                    .duration(1200)
                    .repeat(-1, 1)
                    .start()
                    .substrate();
        }
    }
}
