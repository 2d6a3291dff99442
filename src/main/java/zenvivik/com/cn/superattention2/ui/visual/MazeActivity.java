/*
 * Runs one maze training screen. It puts a MazeGame view into the left container and sends every
 * touch there to the game. Level maps come from MazeData, and the screen reacts to GameEvent posts
 * received through the Otto @Subscribe hook. A three-step guide (swipe right, down, right) moves
 * forward only when the ball stops in the expected direction, and startGame runs once the guide is
 * dismissed. Each finished game stores its time and a success or failure record and shows a result
 * popup. The control buttons restart the game, reopen the alert, change level or show statistics,
 * and the popup-based ones cancel the running game.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.VisualGameInfo;
import zenvivik.com.cn.superattention2.data.MazeData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;

public class MazeActivity extends BaseTrainActivity {
    private Indicator fingerIndicator;
    private Indicator mBallIndicator;
    private Indicator arrowIndicator;
    /**
     * Current guide step, from 1 to 3. It goes up only inside onStop, when the stop direction
     * matches the step, and the game gets each new value through setGuideStep.
     */
    private int guideStep = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new MazeData(this);
    }

    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        // The guide overlay does not consume touches, so swipes still reach the maze underneath
        // during the tutorial.
        guider.setComsumeTouchEvent(false);
        guider.showTimeElapse(tvInfos[1]);
        arrowIndicator = guider.add(R.drawable.arrow_right);
        // Centres the arrow inside the game view. For example, a game 800 wide and an arrow 100
        // wide give x = (800 - 100) / 2 = 350.
        float x = (game.getWidth() - arrowIndicator.getWidth()) / 2;
        float y = (game.getHeight() - arrowIndicator.getHeight()) / 2;
        arrowIndicator.offsetTo(x, y);
        arrowIndicator.apply();
        fingerIndicator = guider.add(R.drawable.finger);
        x = arrowIndicator.getLeft();
        float endX = arrowIndicator.getRight();
        float midY = arrowIndicator.centerY();
        // The finger slides along the arrow's vertical centre, from its left edge to its right
        // edge, with 1200 ms per pass and repeat(-1, 1).
        fingerIndicator.offsetTo(x, midY)
            .moveTo(endX, midY)
            .repeat(-1, 1)
            .duration(1200)
            .start();
        game.setGuideStep(guideStep);
        game.setOnBallMoveListener(new MazeGame.OnBallMoveListener() {
            @Override
            public void onStop() {
                // onStop reads the direction from the ball's latest move call. A wrong direction
                // matches no branch, so the current step and its hint stay as they are.
                int direction = game.mazeBall.getCurrentDirection();
                if (guideStep == 1 && direction == MazeBall.RIGHT) {
                    guider.remove(arrowIndicator);
                    arrowIndicator = guider.add(R.drawable.arrow_bottom);
                    float x = (game.getWidth() - arrowIndicator.getWidth()) / 2;
                    float y = (game.getHeight() - arrowIndicator.getHeight()) / 2;
                    arrowIndicator.offsetTo(x, y);
                    arrowIndicator.apply();
                    // The running horizontal animation is paused before the finger gets a new
                    // vertical path.
                    fingerIndicator.moveTo().pause();
                    x = arrowIndicator.centerX();
                    // The finger moves down the arrow's centre x from top to bottom.
                    float startY = arrowIndicator.getTop();
                    float endY = arrowIndicator.getBottom();
                    fingerIndicator.offsetTo(x, startY)
                            .moveTo(x, endY)
                            .duration(1200)
                            .repeat(-1, 1)
                            .start();
                    guideStep ++;
                    game.setGuideStep(guideStep);
                } else if (guideStep == 2 && direction == MazeBall.BOTTOM) {
                    guider.remove(arrowIndicator);
                    arrowIndicator = guider.add(R.drawable.arrow_right);
                    float x = (game.getWidth() - arrowIndicator.getWidth()) / 2;
                    float y = (game.getHeight() - arrowIndicator.getHeight()) / 2;
                    arrowIndicator.offsetTo(x, y);
                    arrowIndicator.apply();
                    x = arrowIndicator.getLeft();
                    float endX = arrowIndicator.getRight();
                    float midY = arrowIndicator.centerY();
                    fingerIndicator.moveTo().pause();
                    fingerIndicator.offsetTo(x, midY)
                            .moveTo(endX, midY)
                            .repeat(-1, 1)
                            .duration(1200)
                            .start();
                    guideStep ++;
                    game.setGuideStep(guideStep);
                } else if (guideStep == 3 && direction == MazeBall.RIGHT) {
                    fingerIndicator.visible(false)
                        .moveTo()
                        .pause();
                    guider.remove(arrowIndicator);
                    guider.showEnd(0);
                }
            }

            @Override
            public void onMoveStart() {
            }

            @Override
            public void onDraw() {
                // Keeps a guide highlight over the ball. The first draw creates it from a copy of
                // loc, and later draws only move it to the ball's current rectangle.
                RectF loc = game.mazeBall.loc;
                if (mBallIndicator == null) {
                    mBallIndicator = guider.add(new RectF(loc),  true );
                } else {
                    mBallIndicator.offsetTo(loc).apply();
                }
            }
        });
        // Forces a redraw so that onDraw runs and the ball highlight appears without waiting for a
        // move.
        game.invalidate();
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // After the guide closes, the map for the current level is loaded again and the game
        // starts.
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
            case GameEvent.DATA_INITED:
                onDataInited();
                // Case 8 finishes data setup and applies the screen's colour.
                setBackgroundColor(color);
                break;
            case GameEvent.START:
                showGuider();
                // Case 1 opens the guide and records the start time. It fills the first info line
                // with the level label and the second with the event's integer.
                startTime = System.currentTimeMillis();
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0],
                        currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1],
                        event.intData + ""));
                break;
            case GameEvent.TIME_UPDATE:
                // Case 2 refreshes only the second info line with the new integer.
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1],
                        event.intData + ""));
                break;
            case GameEvent.SUCCESS:
                // timeUsed is a double, so the division keeps its fraction before ceil. For
                // example, 12300 ms gives 12.3, which becomes 13 seconds.
                double timeUsed = System.currentTimeMillis() - startTime;
                //向上取整
                gameEndTime = (int) Math.ceil(timeUsed / 1000);
                saveStatisticsBeanToDb(true);
                // Closing the success popup restarts the same level with fresh map data.
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        game.restart(currentLevel, data.getMapData(currentLevel));
                    }
                });
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL:
                // The failure path uses the same rounding and saves the record as failed. Its
                // popup has no restart hook.
                timeUsed = System.currentTimeMillis() - startTime;
                //向上取整
                gameEndTime = (int) Math.ceil(timeUsed / 1000);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
        }
    }

    /**
     * Set only by getGameInfo. The event handler formats text with it, so getGameInfo must have
     * run before events 1 and 2 arrive.
     */
    private GameInfoBean gameInfoBean;

    @Override
    public String[] getInfoParams() {
        // Returns the level label plus a second value per level: 45 for level 0, 60 for level 1
        // and 75 for any other level.
        return new String[] {
                currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级",
                currentLevel == 0 ? "45" : currentLevel == 1 ? "60" : "75",
        };
    }

    @Override
    public GameInfoBean getGameInfo() {
        gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.BRAIN_INHIBITION);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_8,
                "训练开始后，玩家需要通过滑动手势移动弹球，在规定的时间内将处于迷宫入口的弹球移动到迷宫出口，否则游戏失败。本训练难度分为三级，通过五次同级训练可解锁下一级训练。",
                color, new OnStartListener() {
            @Override
            public void onStart() {
                // Loads the map for the current level only when the game reports no data change.
                // Otherwise the game starts on the data it already has.
                if (!game.isDataChanged()) game.initData(currentLevel, data.getMapData(currentLevel));
                game.start();
            }
        });
    }

    @Override
    public void onControlClick(View view, int index) {
        switch (index) {
            case 0:
                game.restart(currentLevel, data.getMapData(currentLevel));
                break;
            case 1:
                // If alertPop is null, nothing happens and the game keeps running.
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    game.cancelGame();
                }
                break;
            case 2:
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                        @Override
                        public void onLevelSelected(int level) {
                            // Picking a level closes the popup, switches currentLevel and reloads
                            // through startGame.
                            levelPop.dismiss();
                            currentLevel = level;
                            startGame();
                        }
                    },
                        color);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3:
                // The statistics popup's start action reloads and starts the current level.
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


    /**
     * Always reloads map data for currentLevel, so every start begins from a fresh maze.
     */
    private void startGame() {
        game.initData(currentLevel, data.getMapData(currentLevel));
        game.start();
    }


    /**
     * Opaque ARGB colour passed to the background, the alert and the level and statistics popups.
     */
    private int color = 0xff4da7d2;

    private MazeGame game;
    private MazeData data;

    @Override
    public void initLeftContent(ViewGroup v) {
        game = new MazeGame(this);
        // Returning true consumes every touch on the container after the game has handled it.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                game.onTouchEvent(motionEvent);
                return true;
            }
        });
        game.initData(currentLevel, data.getMapData(currentLevel));
        v.addView(game);
    }

    /**
     * Result popups are held through soft references, so get() may return null. onDestroy checks
     * for this before dismissing.
     */
    private SoftReference<PopupWindow> successPop, failPop;
    private PopupWindow statisticsPop, levelPop;

    private long startTime;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        game.onDestroy();
        // Dismisses any result, statistics or level popup that is still showing, so that none
        // outlives the destroyed activity.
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
            if (statisticsPop != null) {
                ((StatisticsListView)statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing()) statisticsPop.dismiss();
            }
            if (levelPop != null && levelPop.isShowing()) levelPop.dismiss();
        }
    }
}
