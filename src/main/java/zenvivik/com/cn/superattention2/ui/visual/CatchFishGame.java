/*
 * Runs a fish-tapping game inside a FrameLayout: a handler loop spawns Fish objects, a background
 * thread asks for a redraw about 60 times a second, and draw paints the ripples and then the live
 * fish over the pond background. Fish report back through the bus as FishEvent, and the game
 * reports its own progress as GameEvent codes: 1 on start, 2 on each timer tick, 3 on success, 4
 * on failure, 5 on each catch and 6 on cancel. initData must come before start, because start only
 * resets the score and starts the timer and redraw thread when initData has set isDataChanged. In
 * guide mode the spawn loop stops at three fish and pauses them until the guide hands them out
 * through getGuideView.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.FishEvent;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class CatchFishGame extends FrameLayout implements IGame<Void> {
	private int level;
	/**
	 * 是否成功
	 */
	private boolean isGameSuccess;
	/**
	 * 总个数
	 */
	private int totalCount;
	/**
	 * 正确完成的部分
	 */
	private int correctPart;
	private int gameTime;
	private boolean isGameFail;
	/**
	 * Fish now on screen; the spawn loop keeps at most 7, and FishEvent types 1 and 2 remove
	 * entries.
	 */
	private LinkedList<Fish> aliveFishes = new LinkedList<>();
	private Handler handler = new Handler();
	/**
	 * 界面刷新间隔
	 */
	private long interval = 1000 / 60;
	/**
	 * 涟漪列表
	 */
	private LinkedList<Ripple> ripples = new LinkedList<>();
	/**
	 * Counted up by cancelGame, which ends every redraw thread started before it; start begins a
	 * new one with fresh data.
	 */
	private volatile int invalidateRound;
	/**
	 * 生成小鱼的间隔
	 */
	private static long DELAY_TIME = 700;
	/**
	 * Snapshot of the three fish paused for the guide; filled only when the guide pause happens.
	 */
	private ArrayList<Fish> guideFishes;

	public CatchFishGame(Context context) {
		this(context, null);
	}

	public CatchFishGame(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CatchFishGame(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Registration lets onFishEvent receive bus events; onDestroy unregisters.
		App.getBus().register(this);
		setBackgroundResource(R.drawable.chitang);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		for (Ripple ripple : ripples) {
			ripple.drawRipple(canvas);
		}
		for (Fish fish : aliveFishes) {
			canvas.drawBitmap(fish.getFish(), null, fish.getLoc(), null);
		}
	}

	@Subscribe
	public void onFishEvent(FishEvent event) {
		switch (event.eventType) {
			case FishEvent.FISH_DROP_OUT:
				Fish fish = (Fish) event.objData;
				aliveFishes.remove(fish); //移除自身
				break;
			case FishEvent.FISH_CAUGHT:
				correctPart++;
				fish = (Fish) event.objData;
				aliveFishes.remove(fish); //移除自身
				App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
				if (correctPart == totalCount) {
					//游戏结束
					App.getBus().post(new GameEvent(GameEvent.SUCCESS)); //通知游戏成功
					ripples.clear();
					aliveFishes.clear();
					isGameSuccess = true;
					cancelGame();
				}
				break;
		}
	}

	public boolean isGuide() {
		Context context = getContext();
		return context instanceof BaseTrainActivity &&
				((BaseTrainActivity) context).needGuide();
	}

	private boolean waitForGuideShow() {
		Context context = getContext();
		return isGuide() && !((BaseTrainActivity) context).isGuiding();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while the game is over or waiting for the guide lets the touch pass
		// through.
		if (isGameFail || isGameSuccess || waitForGuideShow()) return false;
		AppUtils.Log.i(event.getActionMasked());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// The first fish that accepts the touch consumes it, so one down event catches at
				// most one fish.
				for (int i = 0; i < aliveFishes.size(); i++) {
					Fish fish = aliveFishes.get(i);
					if (fish.processTouchEvent(event)) {
						return true;
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void start() {
		aliveFishes.clear();
		isGameSuccess = false;
		isGameFail = false;
		App.getBus().post(new GameEvent(GameEvent.START, totalCount));
		if (isDataChanged) {
			correctPart = 0;
			isDataChanged = false;
			//数据变化时重新计时并开始刷新界面
			startTimer();
			startInvalidate();
		}
		// The first spawn comes after 1 s and later ones every DELAY_TIME ms, while fewer than 7
		// fish are alive.
		handler.postDelayed(new Runnable() {
			private boolean pauseForGuide;

			@Override
			public void run() {
				if (aliveFishes.size() < 7) {
					//如果是引导
					if (aliveFishes.size() == 3 && isGuide()) {
						for (Fish fish : aliveFishes) {
							fish.setClickable(false);
							fish.pause();
						}
						guideFishes = new ArrayList<>(aliveFishes);
						App.getBus().post(new GameEvent(0, totalCount));
						pauseForGuide = true;
					} else {
						Fish fish = new Fish(context, CatchFishGame.this);
						aliveFishes.add(fish);
						// The fish is added to the list before init and startJump, so draw can
						// reach it from the next frame.
						fish.init(level);
						fish.startJump();
					}
				}
				if (!pauseForGuide) {
					handler.postDelayed(this, DELAY_TIME);
				}
			}
		}, 1000);
	}

	private void startInvalidate() {
		final int round = invalidateRound;
		AppUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread, so it uses postInvalidate; it stops once success or
				// failure is set, or once cancelGame has ended its round.
				while (!isGameSuccess && !isGameFail && round == invalidateRound) {
					SystemClock.sleep(interval);
					postInvalidate();
				}
			}
		});
	}

	@Override
	public void initData(int level, Void data) {
		setLevel(level);
		isDataChanged = true;
		isInited = true;
	}

	@Override
	public void restart(int level, Void data) {
		cancelGame();
		initData(level, data);
		start();
	}


	@Override
	public void setLevel(int level) {
		this.level = level;
		switch (level) {
			case 0:
				totalCount = 40;
				gameTime = 30;
				if (!isGuide()) {
					DELAY_TIME = 600;
				} else {
					DELAY_TIME = 400;
				}
				break;
			case 1:
				totalCount = 90;
				gameTime = 40;
				DELAY_TIME = 400;
				break;
			case 2:
				totalCount = 160;
				gameTime = 40;
				DELAY_TIME = 200;
				break;
		}
	}

	private boolean isDataChanged;

	public boolean isDataChanged() {
		return isDataChanged;
	}

	private boolean isInited;

	/**
	 * Removes only the timer; cancelGame also drops the spawn loop.
	 */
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
		invalidateRound++;
		aliveFishes.clear();
		App.getBus().post(new GameEvent(GameEvent.CANCEL));
		cancelTimer();
		handler.removeCallbacksAndMessages(null);
	}

	private Runnable timer = new Runnable() {
		@Override
		public void run() {
			// Pre-decrement: at level 0 the first tick posts 29, and the 30th tick posts 0 and
			// ends the countdown.
			App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
			if (gameTime <= 0 && !isGameSuccess) {
				//如果还没有成功通过，游戏失败
				if (!isGuide()) {
					App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
					//取消游戏
					ripples.clear();
					aliveFishes.clear();
					isGameFail = true;
					cancelGame();
				} else {
					// In guide mode, running out of time only stops the handler and does not
					// report failure.
					cancelTimer();
					handler.removeCallbacksAndMessages(null);
				}
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};
	private final Context context;

	@Override
	public void onDestroy() {
		App.getBus().unregister(this);
		cancelGame();
	}

	public Ripple getRipple() {
		// Reuses the oldest ripple once it is no longer alive and otherwise makes a new one;
		// either way it goes to the tail, so the oldest stays first.
		Ripple ripple = ripples.peekFirst();
		if (ripple == null || ripple.isAlive) {
			ripple = new Ripple(context);
		} else {
			ripples.pollFirst();
		}
		ripples.addLast(ripple);
		return ripple;
	}

	public Fish getGuideView(int i) {
		// The index is 1-based, so 1 gives the first paused fish; the fish becomes clickable again
		// as it is handed out.
		Fish fish = guideFishes.get(i - 1);
		fish.setClickable(true);
		return fish;
	}
}
