/*
 * Runs a spot-the-difference round over two side-by-side images. initData stores the item and sets
 * the time and target count for the level, start resets the counters and begins a one-second
 * countdown, and onLayout derives the scale between bitmap and on-screen coordinates that the
 * touch listener and getGuideView both rely on. Every state change goes out as a GameEvent on the
 * app bus: type 1 on start, 2 for remaining time, 3 on success, 4 on failure, 5 for the found
 * count, 6 on cancel and 7 for the error count.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class FindDiffGame extends FrameLayout implements IGame<FindDiffItem> {
    private final ImageView iv_left;
    private final ImageView iv_right;
    private Context context;
    private int gameTime;
    private final LayoutInflater inflater;
    private int totalCount;
    private int level;

    private FindDiffItem data;
    private boolean isInited;
    private int correctPart;
    private int errorPart;
    /**
     * Runs the countdown on the thread that created this view; cancelTimer removes the pending
     * tick.
     */
    private Handler handler = new Handler();
    /**
     * Bitmap units per view pixel, set in onLayout; touches multiply by these and placed markers
     * divide by them.
     */
    private double scaleXRate;
    private double scaleYRate;
    private int maxAvaliableErrorPart = 10;
    private OnDiffTouchListener onDiffTouchListener;
    private boolean isGameSuccess;
    private boolean isGameFail;
    /**
     * Set by initData and cleared by start, so counters and the timer are reset only once per new
     * item.
     */
    private boolean isDataChanged;
    /**
     * Marker views added for found differences, taken off the layout on the next start.
     */
    private ArrayList<FindDiffCircle> circles = new ArrayList<>();
    private float size = SizeUtils.dp2px(36);
    private FrameLayout fl_left_container;
    private FrameLayout fl_right_container;

    public FindDiffGame(Context context) {
        this(context, null);
    }

    public FindDiffGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public FindDiffGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_find_diff_game, this);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        fl_left_container = (FrameLayout) findViewById(R.id.fl_left_container);
        fl_right_container = (FrameLayout) findViewById(R.id.fl_right_container);


        onDiffTouchListener = new OnDiffTouchListener();
        iv_left.setOnTouchListener(onDiffTouchListener);
        iv_right.setOnTouchListener(onDiffTouchListener);
    }

    /**
     * Returns the 36 dp boxes over difference number step (1-based) on the left and right images,
     * in this layout's coordinates plus its own top, and needs onLayout to have set the scale
     * rates. diffPoints shrinks as differences are found, so step indexes the points still
     * unfound. Example with scaleXRate 0.5 and point.x 100: the centre is at 200, and the left
     * edge is 200 minus half the box plus the image's left offset.
     */
    public Pair<RectF, RectF> getGuideView(int step) {
        Point point = data.diffPoints.get(step - 1);
        RectF rf_left = new RectF();
        rf_left.left = (float) (point.x / scaleXRate) - size / 2 + iv_left.getLeft();
        rf_left.top = (float) (point.y / scaleYRate) - size / 2 + iv_left.getTop() + getTop();
        rf_left.right = rf_left.left + size;
        rf_left.bottom = rf_left.top + size;

        RectF rf_right = new RectF();
        rf_right.left = (float) (point.x / scaleXRate) - size / 2 + fl_right_container.getLeft() + iv_right.getLeft();
        rf_right.top = (float) (point.y / scaleYRate) - size / 2 + iv_right.getTop() + getTop();
        rf_right.right = rf_right.left + size;
        rf_right.bottom = rf_right.top + size;
        return new Pair<>(rf_left, rf_right);
    }

    @Override
    public void start() {
       // Clears the markers of the previous round before the counters are reset.
       for (FindDiffCircle circle:circles){
            removeView(circle);
        }
        circles.clear();
        isGameSuccess = false;
        isGameFail = false;
        App.getBus().post(new GameEvent(GameEvent.START, totalCount));

        // Without fresh data from initData, start only re-posts event 1 and leaves the counters
        // and the countdown as they were.
        if (isDataChanged) {
            correctPart = 0;
            errorPart = 0;
            isDataChanged = false;
            startTimer();
        }
    }

    public boolean isGuide() {
        Context context = getContext();
        return context instanceof FindDiffActivity && ((FindDiffActivity) context).needGuide();
    }

    private boolean waitForGuideShow() {
        Context context = getContext();
        return isGuide() && !((FindDiffActivity) context).isGuiding();
    }

    public class OnDiffTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // After success or failure, touches are swallowed so the score cannot change.
            if (isGameFail || isGameSuccess) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Maps the touch from view pixels to bitmap coordinates; a tap counts only if this
                // truncated point equals a stored difference point.
                Point point = new Point((int) (event.getX() * scaleXRate), (int) (event.getY() * scaleYRate));
                int i = data.diffPoints.indexOf(point);
                if (i >= 0) {
                    correctPart++;
                    Point foundPoint = data.diffPoints.get(i);
                    // Removing the point stops the same difference from scoring twice and shrinks
                    // the list that getGuideView indexes.
                    data.diffPoints.remove(foundPoint);


                    FindDiffCircle circleLeft = new FindDiffCircle(context);
                    FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margins put the marker's top-left half a box up and left of the point,
                    // converted back to view pixels, so the marker is centred on the difference.
                    leftParams.setMargins((int) (foundPoint.x / scaleXRate - size / 2) + iv_left.getLeft(), (int) (foundPoint.y / scaleYRate - size / 2) + iv_left.getTop(), 0, 0);
                    addView(circleLeft, leftParams);
                    circles.add(circleLeft);

                    FindDiffCircle circleRight = new FindDiffCircle(context);
                    FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The right marker adds the right container's offset, since the right image
                    // sits inside it.
                    rightParams.setMargins((int) (foundPoint.x / scaleXRate - size / 2) + fl_right_container.getLeft() + iv_right.getLeft(), (int) (foundPoint.y / scaleYRate - size / 2) + iv_right.getTop(), 0, 0);
                    addView(circleRight, rightParams);
                    circles.add(circleRight);


                    App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                    if (correctPart == totalCount) {
                        App.getBus().post(new GameEvent(GameEvent.SUCCESS));
                        isGameSuccess = true;
                        cancelTimer();
                    }
                } else {
                    errorPart++;
                    // Each wrong tap costs 3 seconds; with 2 left, time becomes -1, is clamped to
                    // 0, fails the round outside guide mode and cancels the timer.
                    gameTime -= 3;
                    if (gameTime < 0) {
                        gameTime = 0;
                        if (!isGuide()) {
                            App.getBus().post(new GameEvent(GameEvent.FAIL));
                            isGameFail = true;
                        }
                        cancelGame();
                    }
                    App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, gameTime));
                    App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
                }
            }
            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
    }

    @Override
    public void initData(int level, FindDiffItem data) {
        // Data must be stored before setLevel, which reads its point count.
        this.data = data;
        setLevel(level);
        iv_left.setImageBitmap(data.leftBitmap);
        iv_right.setImageBitmap(data.rightBitmap);

        isDataChanged = true;
        isInited = true;

    }

    @Override
    public void restart(int level, FindDiffItem item) {
        // Cancelling first stops the old countdown, and the fresh initData makes start reset the
        // counters and begin a new one.
        cancelGame();
        initData(level, item);
        start();
    }


    @Override
    public void setLevel(int level) {
        this.level = level;
        // Levels 0, 1 and 2 get 60, 45 and 30 seconds; any other value keeps the previous time.
        switch (level) {
            case 0:
                gameTime = 60;
                break;
            case 1:
                gameTime = 45;
                break;
            case 2:
                gameTime = 30;
                break;
        }
        totalCount = data.diffPoints.size();
    }

    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Pre-decrements, so the first tick, one second after start, reports one second less
            // than the level's time.
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));

            // Stops at zero unless already won; in guide mode the clock stops without posting a
            // failure.
            if (gameTime <= 0 && !isGameSuccess) {
                if (!isGuide()) {
                    App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
                    isGameFail = true;
                }
                cancelTimer();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (data == null){
            return;
        }

        int width = iv_left.getWidth();
        int height = iv_left.getHeight();

        // ratio between bitmap coordinates (scaled to a 160 dpi baseline) and the shown image size
        int dpi = AppUtils.getDPI(context);
        // Example: a 480 px wide bitmap at 320 dpi gives 240, and over a 480 px wide view the rate
        // is 0.5, so a touch at x 100 maps to 50.
        scaleXRate = (data.leftBitmap.getWidth() * 160d / dpi) / width;
        scaleYRate = (data.leftBitmap.getHeight() * 160d / dpi) / height;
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

    @Override
    public void cancelGame() {
        // Posts event 6 before stopping the countdown; restart and onDestroy both rely on this.
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        cancelGame();
    }
}
