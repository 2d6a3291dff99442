/*
 * Runs a timed catching game on a custom view: a repeating handler task drops flowers at a
 * level-dependent interval, the basket follows touch input, and every onDraw pass checks each live
 * flower against the basket. Caught flowers raise the score. When the score reaches the level's
 * target, success is posted and the game is cancelled. A separate one-second countdown posts
 * failure at zero. Progress goes out as GameEvent posts on the app bus, and flowers sent back
 * through FlowerEvent are pooled for reuse. Call initData (or restart) before start so that the
 * score and countdown are reset.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.util.LinkedList;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.FlowerEvent;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;

public class CatchFlowerGame extends View implements IGame<Void> {
    /**
     * Spawn interval in milliseconds, read on every reschedule of the spawner; being static, a
     * setLevel call changes it for every instance.
     */
    private static long DELAY_TIME = 1000;
    public Basket basket;
    private Handler handler = new Handler();
    private int level;
    private boolean isGameSuccess;
    private boolean isGameFail;
    private boolean isInited;
    private boolean isPaused;
    private final Context context;
    /**
     * Set by initData and cleared by start; start resets the score and launches the countdown only
     * while this is set.
     */
    private boolean isDataChanged;
    private int gameTime;
    private int totalCount;
    private int correctPart;
    private int flowerCount;
    private OnGameDrawListener onGameDrawListener;
    private LinkedList<Flower> aliveFlowers = new LinkedList<>();
    /**
     * Flowers handed back through FlowerEvent, reused by the spawner before any new Flower is
     * allocated.
     */
    private LinkedList<Flower> deathFlowers = new LinkedList<>();

    public interface OnGameDrawListener {
        void onDraw();
    }

    public void setOnGameDrawListener(OnGameDrawListener listener) {
        this.onGameDrawListener = listener;
    }

    public CatchFlowerGame(Context context) {
        this(context, null);
    }

    public CatchFlowerGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatchFlowerGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Registering here is what lets onFlowerEvent receive flowers; onDestroy unregisters.
        App.getBus().register(this);
        basket = new Basket(context);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        basket.drawBasket(canvas);
        for (int i = 0; i < aliveFlowers.size(); i++) {
            Flower flower = aliveFlowers.get(i);
            // Catch detection runs inside drawing, so once per frame; a caught flower stays in
            // aliveFlowers, and the isAlive check keeps it from being counted again on later
            // frames.
            if (basket.catchFlower(flower) && flower.isAlive) {
                flower.isAlive = false;
                correctPart++;
                App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                // Reaching totalCount ends the round; the return skips drawing the remaining
                // flowers and calling the draw listener for this frame.
                if (correctPart == totalCount) {
                    App.getBus().post(new GameEvent(GameEvent.SUCCESS));
                    isGameSuccess = true;
                    cancelGame();
                    return;
                }
            }
            if (flower.isAlive) {
                flower.drawFlower(canvas);
            }
        }
        if (onGameDrawListener != null)
            onGameDrawListener.onDraw();
    }

    @Subscribe
    public void onFlowerEvent(FlowerEvent event) {
        // Only type 1 events pool the flower, and it is not taken out of aliveFlowers here.
        if (event.eventType == FlowerEvent.FLOWER_DROP_OUT) {
            deathFlowers.add(((Flower) event.objData));
        }
    }

    public boolean isGuide() {
        Context context = getContext();
        return context instanceof BaseTrainActivity && ((BaseTrainActivity) context).needGuide();
    }

    private boolean waitForGuideShow() {
        Context context = getContext();
        return isGuide() && !((BaseTrainActivity) context).isGuiding();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After success or failure touches are refused; otherwise returning true keeps the later
        // move and up events of the gesture coming.
        if (isGameFail || isGameSuccess) return false;
        basket.processTouchEvent(event);
        return true;
    }

    @Override
    public void start() {
        aliveFlowers.clear();
        deathFlowers.clear();
        isGameSuccess = false;
        isGameFail = false;
        App.getBus().post(new GameEvent(GameEvent.START, totalCount));
        // Without a preceding initData the score and countdown carry on from before, and only the
        // lists and spawner are reset.
        if (isDataChanged) {
            correctPart = 0;
            isDataChanged = false;
            startTimer();
        }
        //开启出花朵的计时器
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPaused) {
                    // flowerCount counts every flower this view has spawned, so in guide mode
                    // spawning stops after three, though the task keeps rescheduling.
                    if (isGuide() && flowerCount >= 3) {
                        // the guide only drops a few flowers
                    } else {
                        Flower flower;
                        if (deathFlowers.size() == 0) {
                            flower = new Flower(context, CatchFlowerGame.this);
                        } else {
                            flower = deathFlowers.removeFirst();
                        }
                        flowerCount++;
                        flower.init(level);
                        aliveFlowers.add(flower);
                        flower.startDrop();
                    }
                }
                handler.postDelayed(this, DELAY_TIME);
            }
        }, 1000);
    }

    @Override
    public void initData(int level, Void object) {
        setLevel(level);
        isDataChanged = true;
        isInited = true;
    }

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The basket is re-initialised with this view on every layout pass, not just the first.
        basket.init(this);
    }

    @Override
    public void restart(int level, Void data) {
        // Cancelling first drops the old spawner and countdown, so start does not leave two copies
        // of each running.
        cancelGame();
        initData(level, data);
        basket.init(this);
        start();
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
        // Every level gets 30 seconds; a level outside 0 to 2 keeps the previous target and
        // interval. At level 2, one flower every 600 ms gives at most about 50 drops in 30 s
        // against a target of 40.
        gameTime = 30;
        switch (level) {
            case 0:
                totalCount = 18;
                DELAY_TIME = 1200;
                break;
            case 1:
                totalCount = 25;
                DELAY_TIME = 1000;
                break;
            case 2:
                totalCount = 40;
                DELAY_TIME = 600;
                break;
        }
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    @Override
    public void cancelTimer() {
        handler.removeCallbacks(timer);

    }

    @Override
    public void startTimer() {
        handler.postDelayed(timer, 1000);
    }

    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Pre-decrement: the first tick, one second after startTimer, posts 29.
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
            if (gameTime > 0 || isGameSuccess) {
                handler.postDelayed(this, 1000);
            } else {
                // In guide mode the countdown just stops at zero, with no fail event and no
                // cancel.
                if (!isGuide()) {
                    App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
                    isGameFail = true;
                    cancelGame();
                }
            }
        }
    };

    @Override
    public void cancelGame() {
        aliveFlowers.clear();
        deathFlowers.clear();
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelTimer();
        // Clears every pending task on this handler, including the spawner, which has no stored
        // reference.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        App.getBus().unregister(this);
        cancelGame();
    }

    public void pause() {
        isPaused = true;
        // The spawner reads isPaused too, so no new flowers drop while paused.
        for (Flower flower : aliveFlowers) {
            flower.pause();
        }
    }

    public LinkedList<Flower> getAliveFlowers() {
        return aliveFlowers;
    }

    public void resume() {
        isPaused = false;
        for (Flower flower : aliveFlowers) {
            flower.resume();
        }
    }

    /**
     * Unlike the onDraw path, this removes the flower from aliveFlowers and does not compare the
     * score with totalCount.
     */
    public void catchFlower(Flower flower) {
        aliveFlowers.remove(flower);
        flower.isAlive = false;
        correctPart++;
        App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
    }
}
