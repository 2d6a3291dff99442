/*
 * Runs the 1-to-81 attention test screen: it builds an AttentionTestGame grid, updates three info
 * labels (time, remaining numbers, errors) from the game's bus events, and stores statistics and
 * shows result popups on success or failure. A first-time guide walks the player through tapping
 * 1, 2 and 3 before the real round begins. Each start path leaves the game with freshly set data
 * before startGame, because the game only begins a round after its data has been reset. Popups
 * that pause play cancel the game's timer, and onDestroy tears down the game and any popups still
 * showing.
 */
package zenvivik.com.cn.superattention2.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.data.AttentionTestResultData;
import zenvivik.com.cn.superattention2.data.CountData;
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class AttentionTestAct extends BaseTrainActivity {

	private int color = 0xff4ea7d3;
	private AttentionTestGame game;
	private long startTime;
	private int totalCount; // 数字总数，用于计算剩余个数
	/**
	 * Held only softly, so it may read null later; onDestroy checks both the reference and its
	 * referent.
	 */
	private SoftReference<PopupWindow> failPop;
	private PopupWindow levelPop;
	private Indicator guideIndicator;
	private SoftReference<PopupWindow> successPop;
	private GameInfoBean gameInfoBean;
	private PopupWindow statisticsPop;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onDataInited();
		setBackgroundColor(color);
	}


	@Override public void onGuiderShow() {
		guide(1);
	}

	/**
	 * Steps 1 to 3 point the indicator at the cells showing those numbers, and each tap on the
	 * indicator calls this with the next step; step 4 hides the finger and ends the guide after
	 * 500 ms.
	 */
	private void guide(final int step) {
		if (step == 1) {
			// Only the first step also highlights the elapsed-time label.
			guider.showTimeElapse(tvInfos[0]);
		}
		if (step <= 3) {
			View view = game.getGuideView(step);
			// The indicator is created once on step 1; later steps animate the same indicator to
			// the next cell.
			if (guideIndicator == null) {
				guideIndicator = guider.add(view, false)
						       .showFinger(true).toRound()
						       .bounce().start().substrate();
			} else {
				// While it moves, the finger is hidden and the bounce paused; both come back,
				// synced to the new cell, when the move ends, and the move starts after 500 ms.
				guideIndicator.moveTo(view).listener(new AnimatorListenerAdapter() {
					@Override public void onAnimationStart(Animator animation) {
						guideIndicator.showFinger(false).bounce().pause();
					}

					@Override public void onAnimationEnd(Animator animation) {
						guideIndicator.showFinger(true).bounce().syncTarget().resume();
					}
				}).delay(500).start();
			}
			// The listener is replaced on every step so each tap advances exactly one step: 1, 2,
			// 3, then the end.
			guideIndicator.clickListener(new Indicator.OnClickListener() {
				@Override public boolean onClick(Indicator target) {
					guide(step + 1);
					return false;
				}
			});
		} else {
			guideIndicator.showFinger(false);
			guider.showEnd(500);
		}
	}
	@Override public void onGuiderDismiss() {
		super.onGuiderDismiss();
		// The guide round used the same grid, so fresh data is loaded before the real round
		// starts.
		game.initData(currentLevel, CountData.getData(81));
		startGame();
	}

	@Override public IGame<?> getGame() {
		return game;
	}

	@Override @Subscribe public void onGameEvent(GameEvent event) {
		switch (event.eventType) {
			case GameEvent.START: { // 初始化计数
				// The guide is shown first, then the counters reset; startTime is the base for the
				// end time computed on SUCCESS and FAIL.
				showGuider();

				startTime = System.currentTimeMillis();
				tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], "" + totalTime));
				// START carries the data size, e.g. 81, which is kept to turn correct-tap counts
				// into a remaining count.
				totalCount = event.intData;
				tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], "" + event.intData));
				tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "0"));
				break;
			}
			case GameEvent.TIME_UPDATE: { // 计时
				tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], "" + event.intData));
				break;
			}
			case GameEvent.SUCCESS: { // 成功
				// Finishing during the guide neither saves nor shows a result.
				if (isGuiding()) return;
				// Elapsed time is rounded up to whole seconds: 149.2 s becomes 150, which falls in
				// the second band below.
				gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
				// Dismissing the success popup starts a new round with fresh numbers.
				successPop = PopWindowHelper.showSuccessPop(root, AttentionTestAct.this,
						new PopupWindow.OnDismissListener() {
							@Override public void onDismiss() {
								game.restart(currentLevel, CountData.getData(81));
							}
						});
				// Results are picked in 20-second bands starting below 150 s; 270 s or more shows
				// no toast.
				if (gameEndTime < 150) {
					TestResultToast.showResultToast(this, AttentionTestResultData.results[0]);
				} else if (gameEndTime < 170) {
					TestResultToast.showResultToast(this, AttentionTestResultData.results[1]);
				} else if (gameEndTime < 190) {
					TestResultToast.showResultToast(this, AttentionTestResultData.results[2]);
				} else if (gameEndTime < 210) {
					TestResultToast.showResultToast(this, AttentionTestResultData.results[3]);
				} else if (gameEndTime < 230) {
					TestResultToast.showResultToast(this, AttentionTestResultData.results[4]);
				} else if (gameEndTime < 250) {
					TestResultToast.showResultToast(this, AttentionTestResultData.results[5]);
				} else if (gameEndTime < 270) {
					TestResultToast.showResultToast(this, AttentionTestResultData.results[6]);
				}
				saveStatisticsBeanToDb(true);
				saveLevelStageOnSuccess();
				break;
			}
			case GameEvent.FAIL: { // 失败
				// Failures during the guide are ignored entirely.
				if (!isGuiding()) {
					gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
					saveStatisticsBeanToDb(false);
					failPop = PopWindowHelper.showFailPop(root, this);
				}
				break;
			}
			case GameEvent.PART_SUCCESS: { // 点对
				App.getSoundPlayer().play(SoundPlayer.CORRECT);
				// PART_SUCCESS carries the number of correct taps so far, so with 81 numbers and 5
				// correct taps the label shows 76.
				tvInfos[1].setText(
						String.format(gameInfoBean.tvInfoText[1], "" + (totalCount - event.intData)));
				break;
			}
			case GameEvent.PART_ERROR: { // 点错
				App.getSoundPlayer().play(SoundPlayer.ERROR);
				// PART_ERROR carries the running total of wrong taps.
				tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], "" + event.intData));
				break;
			}
		}
	}

	@Override public String[] getInfoParams() {
		// Starting values 0, 81 and 0, the same time, remaining and error values that START
		// writes.
		return new String[] { "0", "81", "0" };
	}

	@Override public GameInfoBean getGameInfo() {
		// Stored because onGameEvent formats every label through this bean's texts.
		gameInfoBean = GameInfoData.getGameInfoBean(GameInfoData.GameInfoFlag.ATTENTION_TEST);
		return gameInfoBean;
	}

	@Override public AlertPopBean getAlertPopData() {
		return new AlertPopBean(R.drawable.star_8,
				"按照1-81数字顺序，依次点击出 它们的位置。并朗读出来。数完全部数字则通过。用时越短越好", color, new OnStartListener() {
			@Override public void onStart() {
				// Data that was set but not yet started is kept; otherwise fresh data is loaded so
				// that start really begins a round.
				if (!game.isDataChanged()){
					game.initData(currentLevel, CountData.getData(81));
				}
				startGame();
			}

		});
	}

	/**
	 * Position 0 restarts, 1 reopens the instruction popup, 2 opens the statistics list; both
	 * popups stop the timer so time does not run behind them.
	 */
	@Override public void onControlClick(View view, int position) {
		switch (position) {
			case 0:
				game.restart(currentLevel, CountData.getData(81));
				break;
			case 1:
				// Position 1 does nothing while the alert popup has not been built.
				if (alertPop != null) {
					alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
					game.cancelGame();// 关卡弹出时，取消定时器，避免 弹出提示框时任然在计数。
				}
				break;
			case 2:
				// A new statistics popup is built on every tap; its start callback loads fresh
				// data before starting.
				statisticsPop = PopWindowHelper.getStatisticsPop(this, 0xff0267cd,
						new OnStartListener() {
							@Override public void onStart() {
								game.initData(currentLevel, CountData.getData(81));
								startGame();
							}
						});
				game.cancelGame();// 排行榜弹出时，取消定时器，避免 弹出排行榜时任然在计数。
				statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
				break;
		}
	}

	private void startGame() {
		// Guide mode is set before start so the timeout and the error limit know whether to fail.
		game.setGuide(needGuide());
		game.start();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Stops the game's timer and restores exploded cells before the popups are closed.
		game.onDestroy();
		synchronized (this) {
			if (failPop != null && failPop.get() != null) {
				if (failPop.get().isShowing()) {
					failPop.get().dismiss();
					failPop = null;
				}
			}
			if (successPop != null && successPop.get() != null) {
				if (successPop.get().isShowing()) {
					// The dismiss listener is removed first, otherwise closing this popup would
					// restart the game on a destroyed screen.
					successPop.get().setOnDismissListener(null);
					successPop.get().dismiss();
					successPop = null;
				}
			}
			if (statisticsPop != null) {
				((StatisticsListView) statisticsPop.getContentView()).onDestroy();
				if (statisticsPop.isShowing()) {
					statisticsPop.dismiss();
				}
			}
		}
	}

	@Override public void initLeftContent(ViewGroup content) {
		// game is assigned only here; the other methods use it without a null check. It starts
		// with 81 numbers loaded.
		game = new AttentionTestGame(this);
		game.initData(currentLevel, CountData.getData(81));
		content.addView(game);
	}
}
