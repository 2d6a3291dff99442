/*
 * Renders a tile maze as a custom View, moves a MazeBall by swipe, and runs a one-second countdown
 * for a level. initData stores the grid, sizes cells through setLevel and arms a lazy rebuild of
 * the wall blocks. start then launches the timer, and each onDraw builds the walls once, pushes
 * the ball back out of any wall it overlaps, and checks whether the ball reached the exit
 * rectangle. Touch input picks a direction and hands it to the ball, and that direction is
 * remembered so the next draw knows which edge to snap against. Progress is reported through
 * GameEvent posts on the App bus and through OnBallMoveListener.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * 迷宫
 */

public class MazeGame extends View implements IGame<int[][]>{



    /** 上下文 */
    private final Context context;

    /** 画笔 */
    private Paint paint;
    /** 按下X坐标 */
    private float downX;
    /** 按下Y坐标 */
    private float downY;
    /** 宽度 */
    private float gameWidth;
    /** 高度 */
    private final int gameHeight;
    /** 方块宽 */
    private float itemWidth;
    /** 方块高度 */
    private float itemHeight;
    /** 方块间隔 */
    private float itemSpacing;
    /** 数据源 */
    private int[][] data;
    /** handler */
    private Handler handler = new Handler();
    /** 一排有多少 */
    private int columns;
    /** 障碍物 */
    private ArrayList<MazeBlock> blocks = new ArrayList<>();
    /** 出口矩形 */
    private RectF exitRect = new RectF();
    /** 最小移动距离 */
    private int touchSlop = 5;
    /** 游戏时间 */
    private int gameTime;
    /** 小球 */
    public MazeBall mazeBall;
    /** 当前难度等级 */
    private int level;
    /** 游戏是否成功 */
    private boolean isGameSuccess;
    /** 游戏是否失败  */
    private boolean isGameFail;
    /** 数据是否变化 */
    private boolean isDataChanged;
    /** 引导步骤 */
    private int guideStep;
    /** 当前行进方向 */
    private int currentDirection;
    /** 碰撞方向 */
    private int collideDirection = -2;
    /** 回调 */
    private OnBallMoveListener onBallMoveListener;
    /** 出口图片 */
    private Bitmap exit;
    /** 是否第一次进入游戏 */
    private boolean isNewGame;
    /** 是否初始化 */
    private boolean isInited;
    /** 是否方块初始化 */
    private boolean isBlockInited;

    public MazeGame(Context context) {
        this(context, null);
    }

    public MazeGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MazeGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Both sizes come from the screen at construction, the width minus the right-hand panel,
        // so cell sizes and the exit position follow the screen rather than the view's measured
        // size.
        gameHeight = AppUtils.ScreenUtils.getScreenHeight(context);
        gameWidth = AppUtils.ScreenUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.act_base_train_right_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemSpacing = context.getResources().getDimension(R.dimen.one_dp);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        mazeBall = new MazeBall(context);
        paint = new Paint();
        setBackgroundColor(0xffdddddd);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff0000ff);
        // Decoded once here and drawn scaled into exitRect on every frame.
        exit = BitmapFactory.decodeResource(context.getResources(), R.drawable.chukou);
        setEnabled(true);
    }

    /**
     * 设置小球移动监听
     *
     * @param onBallMoveListener 监听
     */
    public void setOnBallMoveListener(OnBallMoveListener onBallMoveListener) {
        this.onBallMoveListener = onBallMoveListener;
    }

    @Override
    public void start() {
        // Flags are cleared and the start event carrying the level's time is posted on every call,
        // but the timer starts only once per initData, so calling start twice does not queue two
        // countdowns.
        isGameSuccess = false;
        isGameFail = false;
        App.getBus().post(new GameEvent(GameEvent.START, gameTime));
        if(isDataChanged) {
            isDataChanged = false;
            /* 启动计时器 */
            startTimer();
            /* 重绘view */
            invalidate();
        }
    }

    @Override
    public void initData(int currentLevel, int[][] data) {

        // Only records the grid and resets state; the wall blocks are rebuilt from it on the next
        // onDraw, and the timer waits for start.
        this.data = data;
        blocks.clear();
        isBlockInited = false;
        // Must run before the blocks are rebuilt, because the cell sizes it computes position
        // every block.
        setLevel(currentLevel);
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
        mazeBall.init(currentLevel, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        /* 首次初始化数据 */

        if(isBlockInited == false) {
            // Walls are built once per initData: each cell equal to 1 becomes a MazeBlock and
            // other values leave the cell empty, so data must be set before the first draw.
            isBlockInited = true;//初始化完成
            for(int i = 0; i < data.length; i ++) {
                for(int j = 0; j < data[i].length; j ++) {
                    // Each cell sits one cell-plus-gap step after the previous; with itemWidth 99
                    // and itemSpacing 1, column 3 starts at x = 300.
                    float startX = j * (itemWidth + itemSpacing);
                    float startY = i * (itemHeight + itemSpacing);
                    if(data[i][j] == 1) {
                        MazeBlock block = new MazeBlock();
                        block.init(startX, startY, itemWidth, itemHeight);
                        blocks.add(block);
                    }
                }
            }
        }

        for(MazeBlock block : blocks) {
            block.drawBlock(canvas, paint);
            /* 判断是否碰撞 */
            RectF ballRect = mazeBall.loc;
            RectF blockRect = block.loc;
            // Strict inequalities make this an overlap test only: a ball resting flush against a
            // wall, edges equal, is not a collision, so the snap below does not fire again on the
            // next frame.
            boolean isCollide =
                    ballRect.left < blockRect.right && blockRect.left < ballRect.right && ballRect.top < blockRect.bottom && blockRect.top < ballRect.bottom;
            // On overlap the ball is shifted back along the axis of its last move until its
            // leading edge lies on the wall's facing edge; currentDirection is the value set in
            // onTouchEvent.
            if(isCollide) {
                /* 校正坐标 */
                switch (currentDirection) {
                    case MazeBall.LEFT: {//左
                        // Moving left with the wall's right edge at 300 and the ball's left edge
                        // at 295 gives an offset of +5, placing the ball's left edge at 300.
                        float off = blockRect.right - mazeBall.loc.left;
                        mazeBall.loc.offset(off, 0);
                        break;
                    }
                    case MazeBall.RIGHT: {//右
                        float off = blockRect.left - mazeBall.loc.right;
                        mazeBall.loc.offset(off, 0);
                        break;
                    }
                    case MazeBall.TOP: {//上
                        float off = blockRect.bottom - mazeBall.loc.top;
                        mazeBall.loc.offset(0, off);
                        break;
                    }
                    case MazeBall.BOTTOM: {//下
                        float off = blockRect.top - mazeBall.loc.bottom;
                        mazeBall.loc.offset(0, off);
                        break;
                    }
                }
                // The move ends at the wall, and onStop fires once for each overlapping wall found
                // in this pass.
                mazeBall.stop();//碰撞，停止运动
                /* 回调 */
                if(onBallMoveListener != null) {
                    onBallMoveListener.onStop();
                }
            }

        }
        canvas.drawBitmap(exit, null, exitRect, null);
        // After success the ball is no longer drawn, while the walls and the exit still are.
        if(!isGameSuccess) {
            /* 绘制小球 */
            mazeBall.drawBall(canvas);
        }


        // Checked on every frame after drawing until the round is won: reaching the exit stops the
        // ball and timer, which posts event 6, then posts event 3 and blocks further touches.
        boolean isSuccess = !isGameSuccess && mazeBall.isCollideWithRect(exitRect);
        if(isSuccess) {
            /* 游戏成功 */
            cancelGame();
            App.getBus().post(new GameEvent(GameEvent.SUCCESS));
            isGameSuccess = true;
        }
        /* 回调 */
        if(onBallMoveListener != null) {
            onBallMoveListener.onDraw();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Once the round is won or lost, touches are not consumed and the ball can no longer be
        // steered.
        if(isGameSuccess || isGameFail) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press halts any current move; the direction is decided only when the
                // finger lifts.
                mazeBall.stop();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float x = event.getX();
                float y = event.getY();
                float dX = x - downX;
                float dY = y - downY;
                AppUtils.Log.i(dX + ", " + dY);
                // Lifts that moved less than touchSlop (5 px) on both axes count as taps and
                // change nothing.
                if(Math.abs(dX) < touchSlop && Math.abs(dY) < touchSlop) {
                    break;
                }
                int direction = MazeBall.LEFT;//默认向左
                // The larger displacement decides the axis; dX -30, dY 10 gives left (0), while a
                // tie such as dX 10, dY 10 falls to the vertical branch and gives down (3).
                if(Math.abs(dX) > Math.abs(dY)) {
                    if(dX > 0) {
                        direction = MazeBall.RIGHT;
                    } else {
                        direction = MazeBall.LEFT;
                    }
                } else {
                    if(dY > 0) {
                        direction = MazeBall.BOTTOM;
                    } else {
                        direction = MazeBall.TOP;
                    }
                }
                /* 如果当前正在运动，并且方向和目的一致，则不走 */
                if(!mazeBall.isMoving() || mazeBall.getCurrentDirection() != direction) {
                    /* 引导 */
                    int guideDirection = -2;

                    // While guiding, steps 1, 2 and 3 demand right, down and right; any other step
                    // keeps -2, which matches no direction, so every swipe is refused.
                    if(isGuide()) {
                        /* 是否是引导 */
                        switch (guideStep) {
                            case 1: {
                                guideDirection = MazeBall.RIGHT;
                                break;
                            }
                            case 2: {
                                guideDirection = MazeBall.BOTTOM;
                                break;
                            }
                            case 3: {
                                guideDirection = MazeBall.RIGHT;
                                break;
                            }
                        }
                    }
                    // Outside the guide every swipe passes; inside it only the expected one moves
                    // the ball.
                    boolean isPass = !isGuide() || guideDirection == direction;
                    if(isPass) {
                        mazeBall.move(direction);
                        if(onBallMoveListener != null) {
                            onBallMoveListener.onMoveStart();
                        }
                        // Read back from the ball so onDraw snaps collisions along the direction
                        // actually being moved.
                        currentDirection = mazeBall.getCurrentDirection();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 设置目前步骤
     *
     * @param step 步骤
     */
    public void setGuideStep(int step) {
        this.guideStep = step;
    }

    @Override
    public void restart(int currentLevel, int[][] data) {
        /* 终止计时 */
        cancelGame();
        // cancelGame runs first so the old countdown is removed before initData and start queue a
        // new one.
        initData(currentLevel, data);
        start();
        invalidate();
    }

    /**
     * 是否在引导
     *
     * @return true:需要引导
     */
    public boolean isGuide() {
        Context context = getContext();
        // False whenever the view is hosted by anything other than a BaseTrainActivity.
        return context instanceof BaseTrainActivity && ((BaseTrainActivity) context).needGuide();
    }

    /**
     * 是否等待引导view显示
     *
     * @return true:需要引导但尚未显示
     */
    private boolean waitForGuideShow() {
        // The cast below is reached only when isGuide is true, which already required the context
        // to be a BaseTrainActivity.
        Context context = getContext();
        /* 没有在显示引导 */
        return isGuide() && !((BaseTrainActivity) context).isGuiding();
    }

    @Override
    public void setLevel(int level) {

        this.level = level;
        float exitPicWidth = 0;
        // Levels 0, 1 and 2 give 10, 15 and 20 columns with 45, 60 and 75 second limits; any other
        // value keeps the previous columns and time.
        switch (level) {
            case 0: {
                columns = 10;
                gameTime = 45;//45s
                exitPicWidth = context.getResources().getDimension(R.dimen.view_exit_pic_width_low_level);
                break;
            }
            case 1: {
                columns = 15;
                gameTime = 60;//60s
                exitPicWidth = context.getResources().getDimension(R.dimen.view_exit_pic_width_middle_level);
                break;
            }
            case 2: {
                columns = 20;
                gameTime = 75;//75s
                exitPicWidth = context.getResources().getDimension(R.dimen.view_exit_pic_width_high_level);
                break;
            }
        }
        float exitHeight = exitPicWidth * 1.5f;
        // The same column count divides both width and height, so cells are square only if the
        // area is; width 1000, spacing 1 and 10 columns give (1000 - 10) / 10 = 99.
        itemWidth = (gameWidth - itemSpacing * columns) / columns;
        itemHeight = (gameHeight - itemSpacing * columns) / columns;

        // The exit is anchored to the bottom-right corner and is 1.5 times as tall as it is wide.
        exitRect.top = gameHeight - exitHeight;
        exitRect.left = gameWidth - exitPicWidth;
        exitRect.bottom = gameHeight;
        exitRect.right = gameWidth;
    }

    /**
     * 数据是否变化
     *
     * @return true:变化 false:相反
     */
    public boolean isDataChanged() {
        return isDataChanged;
    }

    @Override
    public void cancelTimer() {
        // Removes any pending tick, so the countdown resumes only through startTimer.
        handler.removeCallbacks(timer);
    }

    @Override
    public void startTimer() {
        // Schedules a single tick one second from now; the runnable then re-posts itself.
        handler.postDelayed(timer, 1000);
    }


    @Override
    public void cancelGame() {
        // Shared by pause, restart, success and destroy: stops the ball, posts event 6 and drops
        // the pending tick, leaving the remaining time as it was.
        mazeBall.stop();
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        cancelGame();
    }

    /** 计时器 */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // gameTime is decremented before posting, so a 45 second round first reports 44 and
            // its 45th tick reports 0.
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
            // At zero without success the round ends; the failure event and flag are skipped while
            // guiding, so running out of time then only stops the game. Otherwise the tick
            // re-posts itself.
            if(gameTime <= 0 && !isGameSuccess) {
                if(!isGuide()) {
                    App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
                    isGameFail = true;
                }
                cancelGame();
            } else {
                /* 再次启动计时器 */
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * onMoveStart is fired from onTouchEvent, while onStop and onDraw are fired from onDraw.
     */
    public interface OnBallMoveListener {

        /**
         * 启动移动
         */
        void onMoveStart();

        /**
         * 停止移动
         */
        void onStop();

        /**
         * 绘制
         */
        void onDraw();

    }
}
