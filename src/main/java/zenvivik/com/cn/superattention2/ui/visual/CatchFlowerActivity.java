/*
 * Hosts the flower-catching game and connects it to the training screen: it turns bus GameEvents
 * into the three info labels, the success and failure popups and the saved statistics. The control
 * buttons restart the game, show the alert, the level picker or the statistics, and they cancel
 * the running game before any popup appears. In guide mode the game calls onDraw every frame.
 * onDraw moves the indicators and pauses the game when a flower is about to land. It points an
 * arrow and a looping finger toward the spot the basket must reach, and resumes once the basket
 * gets there. After three guided catches the guide closes and the real game starts.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SizeUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.VisualGameInfo;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class CatchFlowerActivity extends BaseTrainActivity implements CatchFlowerGame.OnGameDrawListener {

	private CatchFlowerGame game;
	private int totalCount;
	/**
	 * ARGB colour used for the background and passed to every popup.
	 */
	private int color = 0xff783991;
	private Indicator mBasketIndicator;
	/**
	 * Starts at 1 and rises once for each guided catch; at 4 the guide ends, so the guide covers
	 * three catches.
	 */
	private int guideStep = 1;
	private Indicator basketTargetIndicator;
	/**
	 * 篮子应运动到目标的左边或者右边
	 */
	private boolean basketTargetToLeft;
	private Indicator arrowIndicator;
	private Indicator fingerIndicator;
	/**
	 * 箭头显示的位置
	 */
	private float arrowLeft;
	private long startTime;
	private PopupWindow statisticsPop;
	private PopupWindow levelPop;
	private int arrowTop;
	/**
	 * Held through SoftReference, so onDestroy checks get() for null before dismissing.
	 */
	private SoftReference<PopupWindow> successPop;
	private SoftReference<PopupWindow> failPop;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onDataInited();
		setBackgroundColor(color);

		game.setOnGameDrawListener(this);
	}

	@Override
	public void onGuiderShow() {
		super.onGuiderShow();
		RectF basketRect = game.basket.loc;
		// The guider does not consume touches, so swipes still reach the game and move the basket.
		mBasketIndicator = guider.add(basketRect, false);
		guider.setComsumeTouchEvent(false);
	}

	@Override
	public void onGuiderDismiss() {
		super.onGuiderDismiss();
		//引导游戏开始
		startGame();
	}

	private GameInfoBean gameInfoBean;

	@Override
	public IGame<?> getGame() {
		return game;
	}

	@Override
	@Subscribe
	public void onGameEvent(GameEvent event) {
		switch (event.eventType) {
			case GameEvent.TIME_UPDATE:
				// Event 2 carries the seconds remaining.
				tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], event.intData + ""));
				break;
			case GameEvent.START: //开始产生事件
				showGuider();
				// Start time for the elapsed-time calculation used by events 3 and 4.
				startTime = System.currentTimeMillis();
				tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0], currentLevel ==
						0 ? "初级" : (currentLevel == 1 ? "中级" : "高级")));
				// The time label always starts at 30, whatever the level.
				tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], 30 + ""));
				totalCount = event.intData;
				tvInfos[2].setText(String.format(gameInfoBean.tvInfoText[2], totalCount + ""));
				break;
			case GameEvent.SUCCESS:
				// Elapsed milliseconds are rounded up to whole seconds, so 12.3 s is recorded as
				// 13.
				gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
				saveStatisticsBeanToDb(true);
				//游戏成功
				successPop = PopWindowHelper.showSuccessPop(root, this,
						new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								// Closing the success popup replays the same level.
								game.restart(currentLevel, null);
							}
						});
				saveLevelStageOnSuccess();
				break;
			case GameEvent.FAIL:
				//游戏失败
				gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
				saveStatisticsBeanToDb(false);
				failPop = PopWindowHelper.showFailPop(root, this);
				break;
			case GameEvent.PART_SUCCESS:
				App.getSoundPlayer().play(SoundPlayer.CORRECT);
				//正确响声
				tvInfos[2].setText(
						String.format(gameInfoBean.tvInfoText[2], (totalCount - event.intData) + ""));
				break;
		}
	}

	@Override
	public String[] getInfoParams() {
		// Level name, a 30 s time and a target of 18, 25 or 40 flowers for levels 0, 1 and 2.
		return new String[]{
				currentLevel ==
						0 ? "初级" : (currentLevel == 1 ? "中级" : "高级"), 30 + "", currentLevel == 0 ? 18 + "" : (currentLevel == 1 ? 25 + "" : 40 + "")
		};
	}

	@Override
	public GameInfoBean getGameInfo() {
		gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.COORDINATION);
		return gameInfoBean;
	}

	@Override
	public AlertPopBean getAlertPopData() {
		return new AlertPopBean(R.drawable.star_12,
				"\u8bad\u7ec3\u5f00\u59cb\u540e\uff0c\u73a9\u5bb6\u901a\u8fc7\u5de6\u53f3\u6ed1\u52a8\u63a7\u5236\u5c4f\u5e55\u4e2d\u7684\u4eba\u7269\u63a5\u6536\u4ece\u5c4f\u5e55\u4e0a\u65b9\u6389\u843d\u7684\u82b1\u74e3\uff0c\u9700\u8981\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u6536\u96c6\u4e00\u5b9a\u6570\u91cf\u7684\u82b1\u74e3\uff0c\u5426\u5219\u6e38\u620f\u5931\u8d25\u3002\u672c\u8bad\u7ec3\u96be\u5ea6\u5206\u4e3a\u4e09\u7ea7\uff0c\u901a\u8fc7\u4e94\u6b21\u540c\u7ea7\u8bad\u7ec3\u53ef\u89e3\u9501\u4e0b\u4e00\u7ea7\u8bad\u7ec3\u3002",
				color,
				new OnStartListener() {
					@Override
					public void onStart() {
						// Skips initData when one is already pending, such as the call from
						// initLeftContent.
						if (!game.isDataChanged()) {
							game.initData(currentLevel, null);
						}
						game.start();
					}
				});
	}


	@Override
	public void onControlClick(View v, int controlIndex) {
		switch (controlIndex) {
			case 0: //游戏重置
				game.restart(currentLevel, null);
				break;
			case 1:
				// The alert is shown only once it exists; the game is cancelled only in that case.
				if (alertPop != null) {
					alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
					game.cancelGame();
				}
				break;
			case 2: //选择难度
				levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new
								OnLevelSelectedListener() {
							@Override
							public void onLevelSelected(int level) {
								// The level picker is dismissed before the new level is stored and
								// the game restarts with it.
								levelPop.dismiss();
								currentLevel = level;
								startGame();
							}
						}, color
				);
				levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
				game.cancelGame();
				break;
			case 3: //统计暂停游戏，显示统计
				statisticsPop = PopWindowHelper.getStatisticsPop(this, color,
						new OnStartListener() {
							@Override
							public void onStart() {
								startGame();
							}
						});
				// The game is cancelled before the statistics show; the popup's start listener
				// restarts it.
				game.cancelGame();
				statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
				break;
		}
	}

	private void startGame() {
		// Calls initData before start so that start runs with the current level.
		game.initData(currentLevel, null);
		game.start();
	}

	@Override
	public void initLeftContent(ViewGroup v) {
		game = new CatchFlowerGame(this);
		v.addView(game);
		// Prepares data at once so that the first start from the alert does not need initData
		// again.
		game.initData(currentLevel, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		game.onDestroy();
		// Open popups are dismissed here so none is left showing after the activity is destroyed.
		synchronized (this) {
			//处理弹窗，游戏失败或者成功的弹窗
			if (failPop != null && failPop.get() != null && failPop.get().isShowing()) {
				failPop.get().dismiss();
				failPop = null;
			}
			if (successPop != null && successPop.get() != null && successPop.get().isShowing()) {
				successPop.get().setOnDismissListener(null);
				successPop.get().dismiss();
				successPop = null;
			}
			if (statisticsPop != null) {
				//释放统计列表的静态数据
				((StatisticsListView) statisticsPop.getContentView()).onDestroy();
				if (statisticsPop.isShowing()) {
					statisticsPop.dismiss();
				}
			}
			if (levelPop != null && levelPop.isShowing()) {
				levelPop.dismiss();
			}
		}
	}

	@Override
	public void onDraw() {
		// Does nothing outside the guide or after the third guided catch.
		if (isGuiding()) {
			if (guideStep >= 4) return;
			RectF basketRect = game.basket.loc;
			mBasketIndicator.offsetTo(basketRect).apply();
			Flower flower = null;
			for (Flower aliveFlower : game.getAliveFlowers()) {
				RectF flowerRect = aliveFlower.loc;
				// Each flower gets a round indicator once; later frames only move it.
				if (aliveFlower.indicator == null) {
					aliveFlower.indicator = guider.add(aliveFlower.loc, true).toRound();
				} else {
					aliveFlower.indicator.offsetTo(aliveFlower.loc);
				}
				//检测到合适的flower
				if (guideStep <= 3 && basketRect.top - flowerRect.bottom < SizeUtils.dp2px(4)) {
					flower = aliveFlower;
				}
			}
			if (flower == null) { //没有检测到
				return;
			}
			RectF flowerRect = flower.loc;
			//先运动篮子到目标位置
			if (basketTargetIndicator != null && basketTargetIndicator.isVisible()) { //正在追踪手势
				if (game.isPaused()) {
					// Positive offset means the basket centre is right of the target centre.
					float offsetX = basketRect.centerX() - basketTargetIndicator.centerX();
					// Within 12 dp the basket snaps to the target and play resumes. Overshooting
					// in the direction of travel also resumes play, for example a positive offset
					// while moving right.
					if (Math.abs(offsetX) < SizeUtils.dp2px(12)) { //到达目标位置
						basketRect.offsetTo(basketTargetIndicator.getLeft(), basketRect.top);
						resumeGame(flower);
					} else if (!basketTargetToLeft && offsetX > 0) {
						resumeGame(flower);
					} else if (basketTargetToLeft && offsetX < 0) {
						resumeGame(flower);
					}
				}
			} else {
				game.pause();
				RectF targetRect = new RectF(basketRect);
				//水平偏移居中
				float left = flowerRect.centerX() - targetRect.width() / 2;
				if (left < 0) left = 0;
				if (basketRect.width() + left > game.getWidth()) {
					left = game.getWidth() - basketRect.width();
				}
				if (basketTargetIndicator == null) {
					basketTargetIndicator = guider.add(targetRect, false)
							.offsetTo(left, targetRect.top);
				} else {
					basketTargetIndicator.visible(true).showFinger(false)
							.offsetTo(left, targetRect.top).apply();
				}
				RectF indicatorBounds = basketTargetIndicator.getBounds();
				float offset = basketRect.centerX() - indicatorBounds.centerX();
				basketTargetToLeft = offset > 0;
				int arrowRes =
						basketTargetToLeft ? R.drawable.arrow_left : R.drawable.arrow_right;
				//显示指向目标部分的手势
				if (arrowIndicator != null) {
					guider.remove(arrowIndicator);
				}
				arrowIndicator = guider.add(arrowRes);
				// Zero means not yet placed: the first pause centres the arrow and sets it 120 dp
				// above the guider's bottom, and later pauses reuse that spot.
				if (arrowLeft == 0) {
					arrowLeft = game.getWidth() / 2 - arrowIndicator.getWidth() / 2;
					arrowTop = guider.getHeight() - arrowIndicator.getHeight() - SizeUtils
							.dp2px(120);
				}
				arrowIndicator.offsetTo(arrowLeft, arrowTop).apply();
				if (fingerIndicator == null) {
					fingerIndicator = guider.add(R.drawable.finger);
				}
				fingerIndicator.visible(true).showFinger(false);

				//显示追踪手势
				if (basketTargetToLeft) {
					fingerIndicator.offsetTo(arrowIndicator.getRight(), arrowIndicator.centerY())
							.moveTo(arrowIndicator.getLeft(), arrowIndicator.centerY()).repeat(-1, 1).duration(1200).start();
				} else {
					fingerIndicator.offsetTo(arrowIndicator.getLeft(), arrowIndicator.centerY())
							.moveTo(arrowIndicator.getRight(), arrowIndicator.centerY()).repeat(-1, 1).duration(1200).start();
				}
			}
		}
	}

	private void resumeGame(Flower flower) {
		// The guide credits the catch itself through catchFlower, since the basket was only
		// brought into line.
		game.catchFlower(flower);
		guider.remove(flower.indicator); //移除花朵的手势
		game.resume(); //继续游戏
		guideStep++;
		// After the third guided catch the basket indicator goes and the guide end is shown after
		// 500.
		if (guideStep == 4) {
			guider.remove(mBasketIndicator);
			guider.showEnd(500);
		}
		//移除箭头和手势
		if (arrowIndicator != null) guider.remove(arrowIndicator);
		// fingerIndicator is non-null here, because the pause branch creates it before the target
		// indicator can be visible.
		if (fingerIndicator.isVisible()) {
			fingerIndicator.visible(false).moveTo().pause().apply();
		}
		// Hiding the target indicator sends the next onDraw back to the pause branch for the next
		// flower.
		if (basketTargetIndicator != null) {
			basketTargetIndicator.visible(false).apply();
		}
	}
}
