/*
 * A full-screen matching game view: fruits from two lists are drawn, and the player drags a line
 * from one fruit to an equal fruit to clear both. initData stores the lists and sets the pair
 * target and countdown from the level. start only acts when new data has arrived since the last
 * start: it posts START, resets counters and begins a one-second countdown on the view's Handler.
 * Touch handling collects the selected fruits, removes an equal pair on release and posts
 * PART_SUCCESS and SUCCESS through the app bus, while the timer posts TIME_UPDATE and FAIL; in
 * guide mode a drag can only reach the fruit chosen by getGuideView.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class BunchFruitGame extends View implements IGame<Pair<List<Fruit>, List<Fruit>>> {

    private Paint paint;
    private int level = 0;
    private boolean isInited;
    private boolean isNewGame;
    private float downX;
    private float downY;
    private Path path;

    private final float spacingTop;
    private final float spacingBottom;
    /**
     * Counts matched pairs in the current round; the round is won when it equals totalCount.
     */
    private int correctPart;
    private int errorPart;
    private int totalCount;
    private boolean isGameFail;
    private boolean isGameSuccess;
    private final float strokeWidth;
    /**
     * Set from outside; while it is below 4 in guide mode, the touch handler only accepts the
     * guide target as the second fruit.
     */
    private int guideStep;
    private boolean isDataChanged;

    public BunchFruitGame(Context context) {
        this(context, null);
    }

    public BunchFruitGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BunchFruitGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The stroke width is used both for the line paint and to pull clamped touch points half a
        // stroke inside the view edges.
        strokeWidth = context.getResources().getDimension(R.dimen.view_fruit_game_stroke_width);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        context.getResources().getDimension(R.dimen.view_bunch_fruit_width);
        float screenHeight = AppUtils.ScreenUtils.getScreenHeight(context);
        float size = context.getResources().getDimension(R.dimen.view_fruit_size);
        float margin = context.getResources().getDimension(R.dimen.view_fruit_margin);
        float spacing = context.getResources().getDimension(R.dimen.view_fruit_spacing);

        // height of the upper fruit area (three rows); the lower area mirrors it
        spacingTop = (size + spacing) * 3 + margin;
        // The lower bound of the middle band is measured from the screen bottom. Example: size 60,
        // spacing 20 and margin 40 give spacingTop = 80 * 3 + 40 = 280, and a 1920 screen gives
        // spacingBottom = 1640, so y from 280 to 1640 is the free drawing band.
        spacingBottom = screenHeight - spacingTop;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);

    }

    @Override
    public void start() {
        isGameFail = false;
        isGameSuccess = false;
        // Without a fresh initData, a second start only clears the end flags and leaves the
        // running timer and counters untouched.
        if (isDataChanged) {
            // gameTime was set by setLevel, so the START event carries the full time allowed for
            // this level.
            App.getBus().post(new GameEvent(GameEvent.START, gameTime));
            isDataChanged = false;
            correctPart = 0;
            errorPart = 0;
            startTimer();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before initData the data is null, and only the drag line can be drawn.
        if (data != null) {

            List<Fruit> first = data.first;
            List<Fruit> second = data.second;

            // Only fruits whose isAlive flag is set are drawn; matched fruits are also removed
            // from the lists, so they no longer appear.
            for (Fruit f : first) {
                if (f.isAlive) {
                    f.drawFruit(canvas);
                }

            }

            for (Fruit f : second) {
                if (f.isAlive) {
                    f.drawFruit(canvas);
                }
            }

        }

        if (path != null) {
            canvas.drawPath(path, paint);
        }

    }

    /**
     * Holds the fruits picked during the current gesture: one from ACTION_DOWN and one added
     * during ACTION_MOVE. It is cleared on ACTION_UP and ACTION_CANCEL.
     */
    private ArrayList<Fruit> currentSelectedFruit = new ArrayList<>();
    public Pair<List<Fruit>, List<Fruit>> data;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the round is won or lost, returning false refuses the gesture, so no line can be
        // drawn.
        if (isGameFail || isGameSuccess) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh path, which discards any line left from the last
                // gesture.
                path = new Path();

                downX = event.getX();
                downY = event.getY();

                path.moveTo(downX, downY);

                // The first list is searched before the second, and the first hit wins. Returning
                // true keeps the gesture. With no fruit under the finger the selection stays
                // empty, and the following MOVE events return false.
                List<Fruit> first = data.first;
                for (int i = 0; i < first.size(); i++) {
                    Fruit fruit = first.get(i);
                    if (fruit.isTouchIn(downX, downY)) {
                        currentSelectedFruit.add(fruit);
                        fruit.zoomIn();
                        return true;
                    }
                }

                for (Fruit fruit : data.second) {
                    if (fruit.isTouchIn(downX, downY)) {
                        currentSelectedFruit.add(fruit);
                        fruit.zoomIn();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that did not start on a fruit is ignored.
                if (currentSelectedFruit.size() == 0) return false;

                float moveX = event.getX();
                float moveY = event.getY();

                // Clamp the point into the view. Example: width 1080, stroke 8 and x = 1100 give x
                // = 1076.
                if (moveX < 0) {
                    moveX = strokeWidth / 2;
                }

                if (moveX > getWidth()) {
                    moveX = getWidth() - strokeWidth / 2;
                }

                if (moveY < 0) {
                    moveY = strokeWidth / 2;
                }

                if (moveY > getHeight()) {
                    moveY = getHeight() - strokeWidth / 2;
                }

                // 线条在范围内
                if ((moveY >= spacingTop && moveY <= spacingBottom) || currentSelectedFruit.size() >= 2) {
                    // In the middle band, or once two fruits are chosen, the point only extends
                    // the line. Hit tests run only in the top and bottom fruit areas, and only
                    // while one fruit is selected.
                    path.lineTo(moveX, moveY);
                    break;
                }

                List<Fruit> fruitList = data.first;
                for (int i = 0; i < fruitList.size(); i++) {
                    Fruit fruit = fruitList.get(i);
                    if (fruit.isTouchIn(moveX, moveY)) {
                        // Passing back over the starting fruit does not count as a second pick;
                        // the loop goes on and the line is extended.
                        if (fruit != currentSelectedFruit.get(0)) {
                            // guide
                            if (isGuide() && guideStep < 4 && i != guideIndex) return true;
                            // The point where a fruit is picked is not added to the path, so the
                            // line continues from the previous point on the next move.
                            currentSelectedFruit.add(fruit);
                            fruit.zoomIn();
                            return true;
                        }
                    }
                }

                for (Fruit fruit : data.second) {
                    if (fruit.isTouchIn(moveX, moveY)) {
                        if (fruit != currentSelectedFruit.get(0)) {
                            // A fruit from the second list is checked against the guide target by
                            // its position in data.first, which indexOf finds by equals.
                            if (isGuide() && guideStep < 4 && data.first.indexOf(fruit) != guideIndex) return true;
                            currentSelectedFruit.add(fruit);
                            fruit.zoomIn();
                            return true;
                        }
                    }
                }

                // No new fruit is under the finger, so the line simply follows it.
                path.lineTo(moveX, moveY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a gesture with exactly two fruits can score. Matching uses Fruit.equals,
                // not identity, and both fruits are then removed from the shared lists.
                if (currentSelectedFruit.size() == 2) {
                    Fruit fruit1 = currentSelectedFruit.get(0);
                    Fruit fruit2 = currentSelectedFruit.get(1);
                    if (fruit1.equals(fruit2)) {
                        data.first.remove(fruit1);
                        data.second.remove(fruit2);
                        correctPart++;
                        App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS));
                        // Example: at level 1 the round is won on the 12th pair. cancelGame stops
                        // the countdown, and isGameSuccess blocks further touches and keeps the
                        // timer from reporting failure.
                        if (correctPart == totalCount) {//success
                            App.getBus().post(new GameEvent(GameEvent.SUCCESS));
                            cancelGame();
                            isGameSuccess = true;
                            for (Fruit fruit : currentSelectedFruit) {
                                fruit.zoomOut();
                            }
                            currentSelectedFruit.clear();
                            path = null;
                            invalidate();
                        }
                    }
                }

                // Whatever the outcome, the selected fruits are shrunk back and the line is
                // removed. After a win the list is already empty here.
                for (Fruit fruit : currentSelectedFruit) {
                    fruit.zoomOut();
                }
                path = null;
                currentSelectedFruit.clear();
                break;
            default:
                break;
        }

        // Redraw after every handled action so the line and fruit sizes follow the finger.
        invalidate();
        return super.onTouchEvent(event);
    }

    @Override
    public void initData(int level, Pair<List<Fruit>, List<Fruit>> data) {
        // The pair is kept by reference, so removing matched fruits also shrinks the lists the
        // caller passed in.
        this.data = data;
        setLevel(level);
        isDataChanged = true;
        isNewGame=true;
        isInited = true;

    }

    @Override
    public void restart(int level, Pair<List<Fruit>, List<Fruit>> data) {
        // Cancelling first stops any pending countdown. initData then sets isDataChanged, so the
        // following start really resets counters and starts a new timer.
        cancelGame();
        initData(level, data);
        start();
        invalidate();
    }

    /**
     * Remaining seconds. The timer counts it down, and only setLevel resets it.
     */
    private int gameTime;
    public Handler handler = new Handler();
    /**
     * Each tick decrements gameTime and posts the new value, then posts itself again after one
     * second until the value reaches zero. Example at level 0: ticks post 14, 13 and so on down to
     * 0 after 15 seconds, and then FAIL is posted. In guide mode the timer just stops at zero
     * without posting FAIL.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
            if (gameTime <= 0 && !isGameSuccess) {
                if (!isGuide()) {
                    App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
                    isGameFail = true;
                    for (Fruit fruit : currentSelectedFruit) {
                        fruit.zoomOut();
                    }
                    currentSelectedFruit.clear();
                    path = null;
                    invalidate();
                }
                cancelTimer();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public boolean isGuide() {
        Context context = getContext();
        // Guide mode needs the hosting Context to be a BaseTrainActivity whose needGuide returns
        // true.
        return context instanceof BaseTrainActivity && ((BaseTrainActivity) context).needGuide();
    }

    private boolean waitForGuideShow() {
        Context context = getContext();
        // isGuide is evaluated first, so a Context of another type returns false before the cast
        // runs.
        return isGuide() && !((BaseTrainActivity) context).isGuiding();
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
        // Level sets pair target and seconds: 0 gives 9 and 15, 1 gives 12 and 25, 2 gives 20 and
        // 45. Any other value keeps the previous totalCount and gameTime.
        switch (level) {
            case 0:
                totalCount = 9;
                gameTime = 15;
                break;
            case 1:
                totalCount = 12;
                gameTime = 25;
                break;
            case 2:
                totalCount = 20;
                gameTime = 45;
                break;
        }
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    @Override
    public void cancelTimer() {
        // Removes every pending post of the timer runnable from this handler, so the countdown
        // stops until startTimer is called again.
        handler.removeCallbacks(timer);
    }

    @Override
    public void startTimer() {
        handler.postDelayed(timer, 1000);
    }

    @Override
    public void cancelGame() {
        // CANCEL is posted whether or not a round is running.
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        cancelGame();
    }

    private int guideIndex;

    public Pair<Fruit, Fruit> getGuideView(int index) {
        // The guide target is always the fruit at position 5 of the first list. The touch filter
        // compares against this stored index, so the first list must hold at least six fruits.
        guideIndex = 5;
        Fruit target = data.first.get(guideIndex);
        // Finds the first equal fruit in the second list to pair with the target, and returns null
        // if there is none.
        for (Fruit fruit : data.second) {
            if (fruit.equals(target)) {
                return new Pair<>(target, fruit);
            }
        }
        return null;
    }

    public void setGuideStep(int step) {
        guideStep = step;
    }
}
