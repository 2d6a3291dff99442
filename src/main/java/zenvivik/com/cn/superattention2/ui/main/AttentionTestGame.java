/*
 * Shows the numbers as a 9-column grid in which the player must tap them in ascending order; a
 * correct tap explodes the cell through ExplosionField, a wrong one counts an error, and progress
 * goes out as GameEvents on the app bus. A Handler timer ticks once a second and, outside guide
 * mode, fails the round at 270 ticks; ten wrong taps also fail it outside guide mode. initData
 * loads numbers and marks the data changed, and start only begins a round (counters, START event,
 * timer) when that mark is set. Tap listeners are attached to the leaf views of the grid's
 * children after every layout.
 */
package zenvivik.com.cn.superattention2.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import zenvivik.com.cn.superattention2.utils.AppUtils;

import tyrantgit.explosionfield.ExplosionField;

public class AttentionTestGame extends GridView implements IGame<ArrayList<String>> {

	private final CountGameAdapter adapter;
	private final Context context;
	private int gameTime;
	private ExplosionField mExplosionField;
	private int width;
	private int columns;
	private LayoutInflater inflater;
	private int height;
	private float itemWidth;
	private float itemHeight;
	private Handler handler = new Handler();
	private float item_spacing;
	/**
	 * Count of correct taps; the next expected number is correctPart + 1.
	 */
	private int correctPart;
	private int errorPart;
	private ArrayList<String> data;
	private boolean isInited;
	private boolean isGameFail;
	private boolean isGameSuccess;
	private boolean isGuide;
	private boolean isDataChanged;
	private boolean isNewGame;
	/**
	 * Cells exploded this round, kept so their scale and alpha can be restored when data is
	 * reloaded or the view is destroyed.
	 */
	private ArrayList<View> explodedViews = new ArrayList<>();
	/**
	 * Wrong taps allowed before failing, outside guide mode.
	 */
	private int totalAvailableErrorPart = 10;
	private Runnable timer = new Runnable() {
		@Override public void run() {
			// gameTime is incremented before posting, so the first tick reports 1.
			App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, ++gameTime));
			// With ticks one second apart, the 270th tick, about 270 s after startTimer, fails the
			// round unless it already succeeded or the guide runs; otherwise the runnable reposts
			// itself.
			if (!isGuide && gameTime >= 270 && !isGameSuccess) {// 超时失败，不能在引导中
				App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
				isGameFail = true;
				cancelTimer();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public AttentionTestGame(Context context) {
		this(context, null);
	}

	public AttentionTestGame(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AttentionTestGame(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.context = context;
		columns = 9;
		// The context must be an Activity; the explosion overlay is attached to its window.
		mExplosionField = ExplosionField.attach2Window((Activity) context);
		setNumColumns(columns);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new CountGameAdapter(context, null, R.layout.item_test_game);
		setAdapter(adapter);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		item_spacing = context.getResources().getDimension(R.dimen.alert_pop_left_margin);
		// One dimension is used for the padding and both spacings, and setLevel sizes the cells
		// with the same value.
		setPadding((int) item_spacing, (int) item_spacing, (int) item_spacing, (int) item_spacing);
		setVerticalSpacing((int) item_spacing);
		setHorizontalSpacing((int) item_spacing);
	}

	public View getGuideView(int step) {
		// Maps a guide step to the child showing that number, e.g. step 2 uses the index of "2" in
		// data, so child order must match data order.
		return getChildAt(data.indexOf("" + step));
	}

	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are swallowed, so the grid cannot be dragged or scrolled; the cells still
		// receive the other events.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				return true;
			default:
				return super.dispatchTouchEvent(ev);
		}
	}

	private void addListener(View view) {
		// Walks down to the leaf views and makes each clickable; every leaf is treated as a
		// TextView.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addListener(group.getChildAt(i));
			}
		} else {
			view.setClickable(true);
			view.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View view) {
					// Taps after the round has ended do nothing.
					if (isGameFail || isGameSuccess) return;
					TextView tv = (TextView) view;
					// Only the next number counts: after 4 correct taps, only a cell reading 5
					// matches.
					if (tv.getText().toString().trim().equals((correctPart + 1) + "")) {
						mExplosionField.explode(view);
						explodedViews.add(view);
						correctPart++;
						App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
						// PART_SUCCESS goes out first, then SUCCESS once the count reaches the
						// data size, and the timer stops.
						if (correctPart == data.size()) {//success one
							App.getBus().post(new GameEvent(GameEvent.SUCCESS));
							isGameSuccess = true;
							cancelTimer();
						}
						// The cell's listener is cleared so a second tap on it cannot count again.
						view.setOnClickListener(null);
					} else {
						errorPart++;
						App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
						// The limit is checked by equality, so it fires once, on the tenth wrong
						// tap; cancelGame posts CANCEL before FAIL.
						if (!isGuide && errorPart == totalAvailableErrorPart) {// 错误次数用完则失败
							isGameFail = true;
							cancelGame();
							App.getBus().post(new GameEvent(GameEvent.FAIL));
						}
					}
				}
			});
		}
	}

	@Override public void start() {
		isGameSuccess = false;
		isGameFail = false;
		// Without new data since the last start, only the end flags are cleared and no timer
		// starts, so callers run initData first.
		if (isDataChanged) {
			App.getBus().post(new GameEvent(GameEvent.START, data.size()));
			correctPart = 0;
			errorPart = 0;
			isDataChanged = false;
			startTimer();
		}
	}

	@Override public void initData(int level, ArrayList<String> data) {
		this.data = data;
		// Exploded cells are restored before setLevel pushes the new data to the adapter.
		for (View view : explodedViews) {
			reset(view);
		}
		explodedViews.clear();
		setLevel(level);
		isDataChanged = true;
		isInited = true;
		isNewGame = true;
	}

	private void reset(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				reset(group.getChildAt(i));
			}
		} else {
			view.setScaleX(1f);
			view.setScaleY(1f);
			view.setAlpha(1f);
		}
	}

	@Override public void restart(int level, ArrayList<String> data) {
		// The old timer is removed first; otherwise start would post a second timer and time would
		// advance twice per second.
		cancelGame();
		initData(level, data);
		start();
	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Listeners are attached again after every layout, because the adapter may have created or
		// rebound the cells.
		initExplosion();
	}

	public void initExplosion() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			addListener(view);
		}
	}

	@Override public void setLevel(int level) {
		// The tick count resets here, so every initData restarts the clock.
		gameTime = 0;
		width = (int) (AppUtils.ScreenUtils.getScreenWidth(context) - context.getResources()
				.getDimension(R.dimen.act_base_train_right_width));
		height = AppUtils.ScreenUtils.getScreenHeight(context);
		// The area left of the right panel and the full screen height are each split into 9 cells
		// minus spacing; e.g. width 1000 and spacing 10 give (1000 - 20) / 9 - 10 ≈ 98.9, cast to
		// 98.
		itemWidth = (width - item_spacing * 2f) / columns - item_spacing;
		itemHeight = (height - item_spacing * 2f) / columns - item_spacing;
		adapter.setItemSize((int) itemWidth, (int) itemHeight);
		// The grid wraps its content and is centred, which needs a FrameLayout-style parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);
		requestLayout();
		adapter.setDatas(data);
	}

	public boolean isDataChanged() {
		return isDataChanged;
	}

	@Override public void cancelTimer() {
		handler.removeCallbacks(timer);
	}

	@Override public void startTimer() {
		// The first tick comes one second after the start.
		handler.postDelayed(timer, 1000);
	}

	@Override public void cancelGame() {
		// CANCEL is posted on every cancel, including restart and destroy.
		App.getBus().post(new GameEvent(GameEvent.CANCEL));
		cancelTimer();
	}

	@Override public void onDestroy() {
		cancelGame();
		for (View view : explodedViews) {
			reset(view);
		}
		explodedViews.clear();
	}

	public void setGuide(boolean isGuide) {
		this.isGuide = isGuide;
	}
}
