/*
 * A FrameLayout that plays the ball game inside its draw pass. Each draw checks the ball against
 * every block and the plank, then draws them. A Handler ticks a one-second countdown. The flags
 * isStart, isGameFail and isGameSuccess decide how touches and drawing behave. Results go out as
 * GameEvents on the app bus, and ball events come in as BallEvents. The expected order is initData
 * or restart, then the first ACTION_UP, which launches the ball and the timer. In guide mode, the
 * ball pauses near the plank and asks the listener for help, and neither a timeout nor a ball
 * event ends the game.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.data.PlayBallData;
import zenvivik.com.cn.superattention2.event.BallEvent;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;

public class PlayBallGame extends FrameLayout implements IGame<PlayBallData> {
    private PlayBallData data;
    private Plank plank;
    private Ball ball;
    private ArrayList<Block> blockData;

    /**
     * True from initData until start(); the activity uses it to choose between start and restart.
     */
    private boolean isDataChanged;

    //等级
    private int level;

    //游戏时间
    private int gameTime;

    private boolean isGameFail;
    private boolean isGameSuccess;
    private boolean isInited;
    private Handler handler = new Handler();
    /**
     * Each tick counts down one second, posts the remaining time and reschedules itself. When the
     * count reaches zero and no result has been posted, it either only stops the timer (guide) or
     * posts success and cancels the game. For example, a gameTime of 20 posts 19 on the first
     * tick.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {

            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));

            if (gameTime <= 0 && !isGameFail && !isGameSuccess) {

                if (isGuide()) {
                    cancelTimer();
                } else {
                    App.getBus().post(new GameEvent(GameEvent.SUCCESS));
                    isGameSuccess = true;
                    isStart = false;
                    cancelGame();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private long ballPauseTime;
    private OnPlayBallListener onPlayBallListener;
    private boolean isStart;
    private boolean isNewGame;

    public PlayBallGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering on the bus is what lets onBallEvent receive ball events; onDestroy undoes
        // it.
        App.getBus().register(this);
        this.plank = new Plank(context);
        this.ball = new Ball(context);
        setBackgroundColor(0xffeba72a);
        //确保布局居于中央
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        requestLayout();
    }

    public PlayBallGame(Context context) {
        this(context, null);
    }

    public PlayBallGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass reinitialises the plank and ball, which resets their positions.
        initPlankAndBall();
    }

    public void initPlankAndBall() {
        plank.init(this);
        ball.init(this, level);
    }

    public void setOnPlayBallListener(OnPlayBallListener onPlayBallListener) {
        this.onPlayBallListener = onPlayBallListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After a result, blocks, plank and ball are still drawn and block collisions still
        // handled. Plank checks, the guide pause and listener callbacks are skipped.
        if (isGameFail || isGameSuccess) {//游戏成功或失败
            plank.drawPlank(canvas);
            ball.drawBall(canvas);
            //画出所有的砖块
            for (Block block : blockData) {
                block.drawBlock(canvas);
                ball.checkCollideAndProcess(block.getLoc());
            }
            return;
        }

        if (blockData == null) return;
        //画出所有的砖块
        for (Block block : blockData) {
            block.drawBlock(canvas);
            //检查小球是否与砖块发生碰撞并处理
            ball.checkCollideAndProcess(block.getLoc());
        }
        //新手引导时，小球下落接近弹板则暂停，等待移动弹板
        final RectF ballLoc = ball.getLoc();
        RectF plankLoc = plank.getLoc();
        // Fires when the ball is moving down and its bottom is within half a plank height above
        // the plank top. For example, with a plank top of 900 and a height of 40, it fires once
        // the bottom reaches 880. Pauses are spaced more than 200 ms apart.
        if (ballLoc.bottom >= plankLoc.top - plankLoc.height() / 2 && ball.getSpeedY() > 0) {
            if (isGuide()) {
                if (!ball.isPaused()) {
                    long curTime = SystemClock.uptimeMillis();
                    long deltaTime = curTime - ballPauseTime;
                    if (deltaTime > 200) {
                        ball.pause();
                        ballPauseTime = curTime;

                        if (onPlayBallListener != null) {
                            onPlayBallListener.onNeedPlayBall();
                        }
                    }
                }
            }
        }

        //检查是否与弹板碰撞，如果碰撞，则反弹
        if (ballLoc.left < plankLoc.right && plankLoc.left < ballLoc.right && ballLoc.bottom >= plankLoc.top) {
            if (isStart) {
                ball.processCollisionWithPlank();

                if (onPlayBallListener != null) {
                    onPlayBallListener.onPlayBall();
                }
            }
        }

        plank.drawPlank(canvas);
        ball.drawBall(canvas);

        if (onPlayBallListener != null) {
            onPlayBallListener.onGameDraw();
        }
    }

    public Ball getBall() {
        return ball;
    }

    public Plank getPlank() {
        return plank;
    }

    @Override
    public void start() {
        isGameFail = false;
        isGameSuccess = false;
        // Announces the start and the full duration but does not start the timer; the first tap
        // does that.
        App.getBus().post(new GameEvent(GameEvent.START, gameTime));
        if (isDataChanged) isDataChanged = false;
    }

    @Override
    public void initData(int level, PlayBallData data) {
        this.data = data;
        setLevel(level);
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No touches are handled once a result is set. Before launch the ball takes every move
        // for its steering and is then put back over the plank's centre, so it rides the plank,
        // also while the plank is held at a wall. The first ACTION_UP launches the ball and
        // starts the countdown.
        if (isGameFail || isGameSuccess) return false;
        if (event.getAction() == MotionEvent.ACTION_UP && !isStart) {
            if (onPlayBallListener != null) {
                onPlayBallListener.onPlayBall();
            }
            isStart = true;
            startTimer();
            ball.start();
            return true;
        } else {
            plank.processTouchEvent(event);
            if (!isStart) {
                ball.processTouchEvent(event);
                RectF ballLoc = ball.getLoc();
                ballLoc.offsetTo(plank.getLoc().centerX() - ballLoc.width() / 2, ballLoc.top);
            }
        }
        return true;
    }

    @Override
    public void restart(int level, PlayBallData data) {
        // The old ball movement and countdown are stopped before the state is reset, so no stale
        // tick or move runs into the new game.
        cancelGame();//取消之前的小球移动
        isStart = false;
        initData(level, data);
        initPlankAndBall();
        start();
        invalidate();
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
        // Levels 0 to 2 load their blocks and seconds; any other value changes only level.
        switch (level) {

            case 0:
                this.blockData = data.getData(level, this);
                this.gameTime = 20;
                break;
            case 1:
                this.blockData = data.getData(level, this);
                this.gameTime = 30;
                break;
            case 2:
                this.blockData = data.getData(level, this);
                this.gameTime = 50;
                break;
        }
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    @Override
    public void cancelTimer() {
        // Removes every pending tick, however many startTimer calls queued.
        handler.removeCallbacks(timer);
    }

    @Override
    public void startTimer() {
        handler.postDelayed(timer, 1000);
    }

    @Subscribe
    public void onBallEvent(BallEvent event) {
        // Event type 1 ends the game as failed outside the guide; inside the guide, only the
        // countdown stops.
        if (event.eventType == BallEvent.BALL_FALL) {
            if (!isGuide()) {
                isGameFail = true;
                App.getBus().post(new GameEvent(GameEvent.FAIL));
                cancelGame();
            } else {
                //新手引导过程中，规避失败现象，只停止计时
                cancelTimer();
            }
        }
    }

    public boolean isGuide() {
        Context context = getContext();
        // Guide mode holds only while the hosting context is a BaseTrainActivity whose needGuide
        // returns true.
        return context instanceof BaseTrainActivity && ((BaseTrainActivity) context).needGuide();
    }

    private boolean waitForGuideShow() {
        Context context = getContext();
        return isGuide() && !((BaseTrainActivity) context).isGuiding();
    }

    @Override
    public void cancelGame() {
        // Posts GameEvent(6) and stops the ball and timer, but leaves isStart and the result flags
        // unchanged.
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        ball.stop();
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        cancelGame();
        App.getBus().unregister(this);
    }

    /**
     * onPlayBall fires on the first tap and on each plank hit. onGameDraw fires on every draw
     * before a result. onNeedPlayBall fires when the guide pauses the ball.
     */
    public interface OnPlayBallListener {
        void onPlayBall();
        void onGameDraw();
        void onNeedPlayBall();
    }
}
