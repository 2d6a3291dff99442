/*
 * A number-ordering game on a GridView: the tiles show the strings in data, and the player must
 * tap them in ascending order starting from "1". initData stores the strings, restores tiles
 * exploded in the last round and applies the level. start then posts the start event and, only
 * after fresh data, clears the counters and runs a one-second countdown on the Handler. onLayout
 * attaches click listeners to the leaf views. Each correct tap explodes its tile, and the round
 * ends when every tile is tapped or, outside guide mode, when time runs out; every outcome is
 * posted as a GameEvent on the App bus.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.CountGameAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;

import tyrantgit.explosionfield.ExplosionField;

public class CountGame extends GridView implements IGame<ArrayList<String>> {

    private int columns;
    private CountGameAdapter lowLevelAdapter;
    private final CountGameAdapter midLevelAdapter;
    private final CountGameAdapter highLevelAdapter;
    private float item_spacing;
    private ArrayList<String> data;
    private boolean isDataChanged;
    private int level;
    private ExplosionField mExplosionField;
    /**
     * Created on the constructing thread, so the timer ticks and delayed success posts run on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left in the round: set by setLevel and counted down by timer.
     */
    private int gameTime;
    /**
     * Count of tiles tapped in order; the next accepted text is always correctPart + 1.
     */
    private int correctPart;
    private int errorPart;
    /**
     * Tiles hidden by an explosion, kept so reset can make them visible again before the next
     * round or on destroy.
     */
    private ArrayList<View> explodedViews = new ArrayList<>();
    private boolean isInited;
    private boolean isNewGame;
    private boolean isGameFail;
    private boolean isGameSuccess;
    private LayoutInflater inflater;
    private final Context context;
    /**
     * Decrements before posting, so level 0 (9 s) posts 8, 7, … 0 and ends on the ninth tick. In
     * guide mode the countdown just stops at 0 without a failure event.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // 2: 时间流逝
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
            // The success check keeps a late tick from turning a finished round into a failure.
            if (gameTime <= 0 && !isGameSuccess) {
                if (!isGuide()) {
                    // 4: 失败
                    App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
                    isGameFail = true;
                }
                cancelTimer();
                return;
            }
            // The runnable reschedules itself; cancelTimer's removeCallbacks is the only thing
            // that breaks the chain.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * True while a guide is needed but the guider is not yet visible; isGuide's instanceof check
     * runs first, so the cast is reached only for a BaseTrainActivity.
     */
    private boolean waitForGuideShow() {
        Context context = getContext();
        return isGuide() && !((BaseTrainActivity) context).isGuiding();
    }

    public CountGame(Context context) {
        this(context, null);
    }

    public CountGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All three adapters start empty; setLevel picks one and hands it the data.
        lowLevelAdapter = new CountGameAdapter(context, null, R.layout.item_count_game_low_level);
        midLevelAdapter = new CountGameAdapter(context, null, R.layout.item_count_game_mid_level);
        highLevelAdapter = new CountGameAdapter(context, null, R.layout.item_count_game_high_level);

        // Needs an Activity context, or this cast throws during inflation.
        mExplosionField = ExplosionField.attach2Window((Activity) context);
    }

    @Override
    public void start() {
        // Cleared on every start so taps are accepted again after a finished round.
        isGameFail = isGameSuccess = false;
        // 1: 开始
        App.getBus().post(new GameEvent(GameEvent.START, data.size()));
        // Counters and timer reset only once per initData; without this guard a second start would
        // post timer again and the countdown would run twice as fast.
        if (isDataChanged) {
            correctPart = 0;
            errorPart = 0;
            isDataChanged = false;
            startTimer();
        }
    }

    /**
     * 重置view
     */
    private void reset(View v) {
        // Walks the view tree and returns leaf views to full scale and opacity, undoing what the
        // explosion animation changed.
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                reset(viewGroup.getChildAt(i));
            }
        } else {
            v.setScaleX(1);
            v.setScaleY(1);
            v.setAlpha(1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Listeners are attached to whatever children the adapter has produced by this layout
        // pass; setting a listener replaces the old one, so repeated layouts do not stack them.
        initExplosion();
    }

    /**
     * Leaf views are cast to TextView when clicked, so every leaf in an item layout must be one.
     */
    private void addListener(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                addListener(viewGroup.getChildAt(i));
            }
        } else {
            v.setClickable(true);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isGameSuccess && !isGameFail) {
                        // With correctPart at 2, only a tile whose trimmed text is "3" counts; any
                        // other tap is an error.
                        if (((TextView) v).getText().toString().trim().equals((correctPart + 1) + "")) {
                            correctPart++;
                            mExplosionField.explode(v);
                            explodedViews.add(v);
                            // 5: 点击正确
                            App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                            // Success is reached when the count equals data.size(), so data must
                            // hold exactly the numbers 1..n.
                            if (correctPart == data.size()) {
                                isGameSuccess = true;
                                cancelTimer();
                                // The 600 ms delay lets the explosion finish before the success
                                // event is posted.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 3: 成功
                                        App.getBus().post(new GameEvent(GameEvent.SUCCESS));
                                    }
                                }, 600);
                            }
                            // Removed so a tile that has already exploded cannot be counted a
                            // second time.
                            v.setOnClickListener(null);
                        } else {
                            errorPart++;
                            // 7: 点击错误
                            App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initData(int level, ArrayList<String> data) {
        this.data = data;
        // Tiles are restored before the adapter gets new data, because the grid may reuse the same
        // views.
        for (View explodedView : explodedViews) {
            reset(explodedView);
        }
        explodedViews.clear();
        setLevel(level);
        // Marks the data as fresh, so the next start clears counters and starts the timer.
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
    }

    public void initExplosion() {
        for (int i = 0; i < getChildCount(); i++) {
            addListener(getChildAt(i));
        }
    }

    @Override
    public void restart(int level, ArrayList<String> data) {
        // Posts the stop event, stops the timer and drops a pending success post before the new
        // round begins.
        cancelGame();
        handler.removeCallbacksAndMessages(null);
        initData(level, data);
        start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Move events are consumed here, so the grid never scrolls and child positions stay fixed
        // while the player taps.
        if (event.getAction() == MotionEvent.ACTION_MOVE) return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
        // A level outside 0..2 leaves the size at 0 and keeps the current adapter.
        float shell_size = 0;
        switch (level) {
            case 0:
                gameTime = 9;
                columns = 3;
                item_spacing = context.getResources().getDimension(R.dimen.view_shell_spacing);
                // Low level uses the dimension as it is and does not resize its adapter's items.
                shell_size = (int) context.getResources().getDimension(R.dimen.item_count_game_low_level_size);
                setAdapter(lowLevelAdapter);
                break;
            case 1:
                item_spacing = context.getResources().getDimension(R.dimen.view_shell_spacing);
                columns = 5;
                gameTime = 20;
                shell_size = context.getResources().getDimension(R.dimen.item_count_game_mid_level_size);
                setAdapter(midLevelAdapter);
                // Mid level shrinks each item by half the spacing; high level, below, shrinks it
                // by the full spacing.
                shell_size = (int) (shell_size - item_spacing / 2);
                midLevelAdapter.setItemSize((int) shell_size, (int) shell_size);
                break;
            case 2:
                columns = 7;
                gameTime = 49;
                shell_size = context.getResources().getDimension(R.dimen.item_count_game_high_level_size);
                item_spacing = context.getResources().getDimension(R.dimen.alert_pop_left_margin);
                setAdapter(highLevelAdapter);
                shell_size = (int) (shell_size - item_spacing);
                highLevelAdapter.setItemSize((int) shell_size, (int) shell_size);
                break;
        }
        // Width is columns sizes plus columns - 1 gaps: with size 100, spacing 10 and 5 columns,
        // 110 * 5 - 10 = 540. Height is computed the same way, so the grid is square.
        int selfWidth = (int) ((shell_size + item_spacing) * columns - item_spacing);
        int selfHeight = (int) ((shell_size + item_spacing) * columns - item_spacing);
        setNumColumns(columns);
        setVerticalSpacing((int) item_spacing);
        setHorizontalSpacing((int) item_spacing);
        // These are FrameLayout params, so the view must sit in a FrameLayout, where it is
        // centred.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(selfWidth, selfHeight);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        CountGameAdapter adapter = (CountGameAdapter) getAdapter();
        adapter.setDatas(data);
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
        // The first tick comes one second after the start.
        handler.postDelayed(timer, 1000);
    }

    @Override
    public void cancelGame() {
        // 6: 停止
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelTimer();
    }

    public boolean isGuide() {
        Context context = getContext();
        return context instanceof BaseTrainActivity && ((BaseTrainActivity) context).needGuide();
    }

    @Override
    public void onDestroy() {
        cancelGame();
        handler.removeCallbacksAndMessages(null);
        for (View explodedView : explodedViews) {
            reset(explodedView);
        }
        explodedViews.clear();
    }

    public View getGuideView(int index) {
        // Finds which tile shows the given number; getChildAt works with that position only
        // because the grid never scrolls, and a missing number gives -1 and a null child.
        int position = data.indexOf("" + index);
        return getChildAt(position);
    }
}
