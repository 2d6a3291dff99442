/*
 * Draws shells for a pearl-finding memory round and turns taps into game events posted on the app
 * bus. initData stores the shells, sets the level's pearl count, and resets the time and swap
 * count. start shows the pearls for three seconds, closes them and runs a series of random
 * pairwise swaps; only then does it start the one-second countdown and accept taps. onDraw lays
 * the shells out once per data set from the view size and the device DPI, and onTouchEvent uses
 * the same scaled bounds to find the tapped shell. All delayed work runs on one Handler, so
 * cancelGame stops the preview, the swaps, the countdown and pending result posts together.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class FindPearlsGame extends View implements IGame<ArrayList<ShellItem>> {

    /**
     * Milliseconds the pearls stay visible after start, before they close and the swaps begin.
     */
    private static final long START_DELAY_TIME = 3000;
    /**
     * Set once onDraw has computed the shell positions. initData clears it, so a new data set is
     * laid out again on the next draw.
     */
    private boolean isInited;
    private boolean isGameSuccess;
    private boolean isGameFail;
    private boolean isDataChanged;
    /**
     * True from start until the last swap finishes; while it is set, onTouchEvent ignores touches.
     */
    private boolean isDelayed;
    /**
     * Pearls tapped in the current round. It is compared with totalCorrectPart, which is 1, 2 or 3
     * for levels 0, 1 and 2.
     */
    private int correctPart;
    private int totalCorrectPart = 0;
    private int level;
    /**
     * Swaps left in the shuffle. setLevel resets it to 10, and each swap step decrements it.
     */
    private int transTimes = 10;
    private int shellSpacing;
    /**
     * Extra downward shift used only by the level 2 layout, four times the shell spacing.
     */
    private final int drawMargin;
    /**
     * Seconds left in the round. setLevel sets it to 10, and the timer decrements before posting,
     * so the first tick reports 9.
     */
    private int gameTime;
    private Random random = new Random();
    private ArrayList<ShellItem> data;
    private Rect shellRect = new Rect();
    private boolean isNewGame;

    /**
     * One handler carries the preview delay, the swap steps, the countdown and the delayed result
     * posts, so cancelDelayedStart clears all of them at once.
     */
    private Handler handler = new Handler();
    /**
     * Counts down one second per tick and posts event 2 with the new time; at zero without success
     * it posts event 4 and marks failure outside the guide, and stops rescheduling itself.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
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
    private Paint paint = new Paint();

    public FindPearlsGame(Context context) {
        this(context, null);
    }

    public FindPearlsGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindPearlsGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        shellSpacing = (int) context.getResources().getDimension(R.dimen.view_shell_spacing);
        drawMargin = shellSpacing * 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until initData has supplied shells.
        if (data == null || data.size() == 0) return;

        //Bitmap scale relative to 320 dpi.
        double scale = 320.0 / AppUtils.getDPI(getContext());
        if (!isInited) {
            Bitmap bitmap = data.get(0).pearlShellBitmaps.get(3);
            // Shell size comes from the first item's fourth bitmap scaled by 320/DPI; at 480 dpi a
            // 300 px bitmap becomes 200 px wide.
            int shellItemWidth = (int) (scale * bitmap.getWidth());
            int shellItemHeight = (int) (scale * bitmap.getHeight());
            // Left edge that centers three shell widths. For example, a 1080 px view with 200 px
            // shells gives 240, so the columns start at 240, 440 and 640.
            int left = (getWidth() - shellItemWidth * 3) / 2;
            switch (level) {
                case 0:
                    // pos[1] holds a shell's bottom edge, because the drawing loop subtracts the
                    // scaled height from it. Level 0 puts every item in one row and pushes the
                    // first item 24 dp left and the last 24 dp right.
                    int top = (getHeight() + shellItemHeight) / 2;
                    int offset = SizeUtils.dp2px(24);
                    for (int i = 0; i < data.size(); i++) {
                        ShellItem item = data.get(i);
                        item.pos[0] = shellItemWidth * i + left;
                        if (i == 0) {
                            item.pos[0] -= offset;
                        } else if (i == data.size() - 1) {
                            item.pos[0] += offset;
                        }
                        item.pos[1] = top;
                    }
                    break;
                case 1:
                    // Level 1 needs at least four items, placed in the outer columns of two rows.
                    // The upper row ends one shell height above top, and the lower row starts
                    // shellSpacing below it.
                    top = (getHeight() + shellItemHeight * 2) / 2;
                    ShellItem item = data.get(0);
                    item.pos[0] = left;
                    item.pos[1] = top - shellItemHeight;
                    item = data.get(1);
                    item.pos[0] = left + shellItemWidth * 2;
                    item.pos[1] = top - shellItemHeight;
                    item = data.get(2);
                    item.pos[0] = left;
                    item.pos[1] = top + shellSpacing;
                    item = data.get(3);
                    item.pos[0] = left + shellItemWidth * 2;
                    item.pos[1] = top + shellSpacing;
                    break;
                case 2:
                    // Level 2 is the level 1 square plus item 4 centered above it, all shifted
                    // down by drawMargin; it needs at least five items.
                    top = (getHeight() + shellItemHeight * 2) / 2;
                    item = data.get(4);
                    item.pos[0] = (getWidth() - shellItemWidth) / 2;
                    item.pos[1] = top - shellItemHeight * 2 + drawMargin;

                    item = data.get(0);
                    item.pos[0] = left;
                    item.pos[1] = top - shellItemHeight + drawMargin;
                    item = data.get(1);
                    item.pos[0] = left + shellItemWidth * 2;
                    item.pos[1] = top - shellItemHeight + drawMargin;
                    item = data.get(2);
                    item.pos[0] = left;
                    item.pos[1] = top + shellSpacing + drawMargin;
                    item = data.get(3);
                    item.pos[0] = left + shellItemWidth * 2;
                    item.pos[1] = top + shellSpacing + drawMargin;
                    break;
            }
            isInited = true;
        }
        // Each item draws its current bitmap into a rect whose bottom-left corner is pos, so
        // bitmaps of different heights share a baseline.
        for (ShellItem item : data) {
            Bitmap bitmap = item.bitmap;
            int left = (int) item.pos[0];
            int top = (int) (item.pos[1] - bitmap.getHeight() * scale);
            int right = (int) (left + bitmap.getWidth() * scale);
            int bottom = (int) item.pos[1];
            shellRect.set(left, top, right, bottom);
            canvas.drawBitmap(bitmap, null, shellRect, paint);
        }
    }

    @Override
    public void start() {
        // Touches stay blocked through the preview and the shuffle. START_DELAYED carries the
        // number of pearls the player must find.
        isDelayed = true;
        App.getBus().post(new GameEvent(GameEvent.START_DELAYED, totalCorrectPart));
        for (ShellItem item : data) {
            if (item.isPearl) {
                //Show it now.
                item.open();
            }
        }
        //Wait for 3 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after the preview and clears the result flags from the earlier round.
                isGameSuccess = isGameFail = false;
                App.getBus().post(new GameEvent(GameEvent.START, gameTime));
                // The pearls are closed and shuffled, and the timer started, only on this branch,
                // which is taken when initData ran since the last start.
                if (isDataChanged) {
                    //Close the pearls and show translate animation.
                    correctPart = 0;
                    isDataChanged = false;
                    for (ShellItem item : data) {
                        if (item.isPearl) item.close();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Picks two different shells at random. The retry loop needs at least
                            // two items, or it never ends.
                            ShellItem from = data.get(random.nextInt(data.size()));
                            ShellItem to = data.get(random.nextInt(data.size()));
                            while (to == from) {
                                to = data.get(random.nextInt(data.size()));
                            }
                            //translate
                            Path pathFrom = new Path();
                            Path pathTo = new Path();
                            // Two opposite straight paths between the current positions make the
                            // pair trade places.
                            pathFrom.moveTo(from.pos[0], from.pos[1]);
                            pathFrom.lineTo(to.pos[0], to.pos[1]);
                            pathTo.moveTo(to.pos[0], to.pos[1]);
                            pathTo.lineTo(from.pos[0], from.pos[1]);
                            from.move(pathFrom);
                            to.move(pathTo);
                            transTimes--;
                            // With transTimes at 10, the shuffle is ten swaps spaced 820 ms apart,
                            // about 7.4 s. After the last swap the countdown starts and touches
                            // are accepted.
                            if (transTimes != 0) {
                                //Set Next start delay time.
                                handler.postDelayed(this, 820);
                            } else {
                                startTimer();
                                //Start game play.
                                isDelayed = false;
                            }
                        }
                    });
                }
            }
        }, START_DELAY_TIME);
    }

    /**
     * @param data Shell Item list!!!
     */
    @Override
    public void initData(int level, ArrayList<ShellItem> data) {
        this.data = data;
        isInited = false;
        //Must call this method after init data.
        setLevel(level);
        // Makes the next start close the pearls and shuffle them.
        isDataChanged = true;
        isNewGame = true;
        invalidate();
    }

    /**
     * True only when the view is hosted by a BaseTrainActivity that reports it needs the guide. In
     * that case timeout and success are not posted, but a wrong tap still posts FAIL.
     */
    public boolean isGuide() {
        Context context = getContext();
        return context instanceof BaseTrainActivity && ((BaseTrainActivity) context).needGuide();
    }

    /**
     * True in guide mode while the guide is not yet showing.
     */
    private boolean waitForGuideShow() {
        Context context = getContext();
        return isGuide() && !((BaseTrainActivity) context).isGuiding();
    }

    @Override
    public void restart(int level, ArrayList<ShellItem> data) {
        // Cancelling first removes the previous round's pending swap and timer callbacks, so they
        // cannot act on the new data.
        cancelGame();
        initData(level, data);
        start();
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public void cancelDelayedStart() {
        // Passing null removes every callback and message on the handler, not only the delayed
        // start. This includes the timer and any pending FAIL or SUCCESS posts.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void cancelTimer() {
        handler.removeCallbacks(timer);
    }

    @Override
    public void startTimer() {
        // The first tick comes one second later, and the runnable then reschedules itself until
        // time runs out.
        handler.postDelayed(timer, 1000);
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
        // Pearls to find: 1, 2 or 3 by level; any other level keeps the previous count. Time and
        // swap count are reset for every level.
        switch (level) {
            case 0:
                totalCorrectPart = 1;
                break;
            case 1:
                totalCorrectPart = 2;
                break;
            case 2:
                totalCorrectPart = 3;
                break;
        }
        gameTime = 10;
        transTimes = 10;
    }

    @Override
    public void cancelGame() {
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelDelayedStart();
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        cancelGame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are ignored after a result and during the preview and shuffle. Only ACTION_DOWN is
        // handled.
        if (isGameFail || isGameSuccess || isDelayed) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            ShellItem touch = null;
            double scale = 320.0 / AppUtils.getDPI(getContext());
            for (ShellItem item : data) {
                // Hit test uses the same scaled size as onDraw.
                if (x >= item.pos[0] && x <= item.pos[0] + item.bitmap.getWidth() * scale
                        && y <= item.pos[1] && y >= item.pos[1] - item.bitmap.getHeight() * scale) {
                    touch = item;
                    break;
                }
            }
            // Tapping a shell that is already open does nothing.
            if (touch != null && !touch.isOpen()) {
                //If a closed shell is touched.
                touch.open();
                // A wrong tap ends the round at once: the timer stops, the remaining closed shells
                // show their contents, and FAIL is posted 500 ms later.
                if (!touch.isPearl) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            App.getBus().post(new GameEvent(GameEvent.FAIL));
                        }
                    }, 500);
                    isGameFail = true;
                    cancelTimer();
                    //Show the result of the unopened shells.
                    for (ShellItem item : data) {
                        if (!item.isOpen()) item.showResult();
                    }
                } else {
                    // PART_SUCCESS reports the running count; on level 2 it posts 1, 2 and then 3.
                    correctPart++;
                    App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                    // Success needs totalCorrectPart pearl taps; an opened pearl is not counted
                    // again.
                    if (correctPart == totalCorrectPart) {
                        // SUCCESS waits 500 ms and is skipped in guide mode. isGameSuccess is set
                        // immediately, so further taps are ignored.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isGuide()) {
                                    App.getBus().post(new GameEvent(GameEvent.SUCCESS));
                                }
                            }
                        }, 500);
                        isGameSuccess = true;
                        cancelTimer();
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns the first pearl shell, or null when there is none.
     */
    public ShellItem getGuideView() {
        for (ShellItem item : data) {
            if (item.isPearl) return item;
        }
        return null;
    }
}
