/*
 * Runs a card-matching game on a GridView whose card views come from PairCardData for the chosen
 * level. initData (or restart) sets the level, deals the cards and sizes the grid. start then
 * waits, flips every card and starts a one-second countdown. Clicks flip a card and compare it
 * with the one card left waiting in currentNeedPairCard. Results go out as GameEvent posts on the
 * App bus, and every delayed step shares one Handler, so cancelGame can stop them all at once.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.PairCardGameAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.data.PairCardData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;

public class PairCardGame implements IGame<PairCardData> {
	/**
	 * Gap between grid cells, also used when setLevel works out the grid's pixel size.
	 */
	private final float spacing;

	private int level;

	private boolean isInited;

	/**
	 * Set by initData and cleared in start's last delayed step, so clicks are ignored from
	 * initData until the game has actually begun.
	 */
	private boolean isDataChanged;

	private Context context;

	private ArrayList<PairCardItem> cards;

	private GridView gv;

	private PairCardGameAdapter pairCardGameAdapter;

	private LayoutInflater inflater;

	/**
	 * Seconds left; set by setLevel, lowered by timer and posted with SUCCESS as the time that
	 * remained.
	 */
	private int gameTime;

	private int columns;

	private boolean isGameSuccess;

	private boolean isGameFail;

	private PairCardData data;

	private int partSuccess;

	private int partError;

	/**
	 * Runs the start delays, timer ticks and flip-backs on the looper of the thread that builds
	 * this object.
	 */
	private Handler handler = new Handler();

	private boolean isNewGame;

	/**
	 * Holds at most one card, the face-up card waiting for its partner; a card is added only while
	 * the list is empty.
	 */
	private LinkedList<PairCardItem> currentNeedPairCard = new LinkedList<>();

	private Runnable timer = new Runnable() {

		@Override
		public void run() {
			// The decrement comes before the post: on level 0 gameTime starts at 20, so the first
			// tick after 1 s posts 19 and the tick that posts 0 ends the game.
			App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
			if (gameTime <= 0 && !isGameSuccess) {
				// In guide mode running out of time only stops the clock and never marks the game
				// failed.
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

	private static final long START_DELAY_TIME = 5000;

	private LinkedList<Integer> guideIndices = new LinkedList<>();

	public PairCardGame(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parent = inflater.inflate(R.layout.view_pair_card_game, null);
		gv = (GridView) parent.findViewById(R.id.gv);
		pairCardGameAdapter = new PairCardGameAdapter();
		gv.setAdapter(pairCardGameAdapter);
		gv.setOnItemClickListener(new MyOnItemClickListener());
		spacing = context.getResources().getDimension(R.dimen.view_pair_card_spacing);
		gv.setVerticalSpacing((int) spacing);
		gv.setHorizontalSpacing((int) spacing);
	}

	public GridView getGameView() {
		return gv;
	}

	/**
	 * index is 1-based into guideIndices: 1 and 2 are the first guide pair, 3 and 4 the second.
	 */
	public View getGuideView(int index) {
		return gv.getChildAt(guideIndices.get(index - 1));
	}

	public class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final PairCardItem item = cards.get(position);

			// A click counts only on an unpaired, back-facing card while the game is running,
			// after start has cleared isDataChanged, and not while a guide is required but not yet
			// showing.
			if (!item.isCorrectPaired() && item.isBackFront() && !isGameFail && !isGameSuccess
					&& !isDataChanged && !waitForGuideShow()) {
				item.showCard();

				for (int i = 0; i < currentNeedPairCard.size(); i++) {
					// equals compares face resources, so a hit means the waiting card shows the
					// same picture.
					if (currentNeedPairCard.get(i).equals(item)) {
						final PairCardItem removed = currentNeedPairCard.remove(i);

						partSuccess++;
						App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, partSuccess));
						// Each match pairs two cards, so 16 cards need 8 matches to win.
						if (partSuccess == cards.size() / 2) {
							App.getBus().post(new GameEvent(GameEvent.SUCCESS, gameTime));
							isGameSuccess = true;
							cancelTimer();
						}
						item.setCorrectPaired(true);
						removed.setCorrectPaired(true);
						return;
					}
				}
				// On a miss the waiting card is removed and both cards flip back 500 ms later; the
				// next click then starts a fresh attempt.
				if (currentNeedPairCard.size() > 0) {
					partError++;
					final PairCardItem removedCard = currentNeedPairCard.remove(0);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							removedCard.showCard();
							item.showCard();
						}
					}, 500);
					App.getBus().post(new GameEvent(GameEvent.PART_ERROR, partError));
				} else {
					currentNeedPairCard.add(item);
				}
			}
		}
	}

	@Override
	public void start() {
		currentNeedPairCard.clear();
		// START_DELAYED is posted at once, the cards flip after START_DELAY_TIME, and START
		// follows 500 ms later.
		App.getBus().post(new GameEvent(GameEvent.START_DELAYED, gameTime));
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showBack();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isGameSuccess = false;
						isGameFail = false;

						App.getBus().post(new GameEvent(GameEvent.START));
						// The counters and the clock reset only after new data; calling start
						// again without initData posts START but runs no timer.
						if (isDataChanged) {
							partSuccess = 0;
							partError = 0;
							isDataChanged = false;
							startTimer();
						}
					}
				}, 500);
			}
		}, START_DELAY_TIME);
	}

	private void showBack() {
		for (PairCardItem card : cards) {
			card.showCard();
		}
	}

	@Override
	public void initData(int level, PairCardData data) {
		this.data = data;
		initData(level);
	}

	public void initData(int level) {
		// A fresh adapter is set before setLevel fills it with the newly dealt cards.
		pairCardGameAdapter = new PairCardGameAdapter();
		gv.setAdapter(pairCardGameAdapter);
		setLevel(level);
		isDataChanged = true;
		isNewGame = true;
		isInited = true;
	}

	public boolean isDataChanged() {
		return isDataChanged;
	}

	public void cancelDelayedStart() {
		// A null token removes every pending runnable on this handler, including timer ticks and
		// pending flip-backs.
		handler.removeCallbacksAndMessages(null);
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
	public void restart(int level, PairCardData datas) {
		cancelGame();
		initData(level);
		start();
	}

	public void restart(int level) {
		restart(level, null);
	}

	@Override
	public void setLevel(int level) {
		this.level = level;

		// A level other than 0, 1 or 2 keeps the previous gameTime and columns.
		switch (level) {
		case 0:
			gameTime = 20;
			columns = 4;
			break;
		case 1:
			gameTime = 60;
			columns = 6;
			break;
		case 2:
			gameTime = 200;
			columns = 8;
			break;
		}
		gv.setNumColumns(columns);
		// With 4 columns this asks getDatas for 8.
		cards = data.getDatas(columns * columns / 2);

		if (isGuide()) {
			initGuideData();
		}

		pairCardGameAdapter.setData(cards);
		// The grid is sized from the first card measured with unspecified specs: a 100 px card
		// with 10 px spacing over 4 columns gives (100+10)*4-10 = 430 px.
		RelativeLayout card = cards.get(0).getCard();
		card.measure(0, 0);
		int width = card.getMeasuredWidth();
		gv.getLayoutParams().width = (int) ((width + spacing) * columns - spacing);
		gv.getLayoutParams().height = (int) (((card.getMeasuredHeight() + spacing) * cards.size()
				/ columns) - spacing);
		gv.requestLayout();
	}

	private void initGuideData() {
		// Picks two different random pairs for the guide from the cards just dealt, dropping the
		// picks of an earlier deal. The second pick retries until it lands outside the first pair,
		// which needs at least two pairs.
		guideIndices.clear();
		Random random = new Random();
		int idx = random.nextInt(cards.size());
		PairCardItem card = cards.get(idx);
		guideIndices.add(idx);

		for (int i = 0; i < cards.size(); i++) {
			// The partner is the first other position whose card equals the pick by face resource.
			if (cards.get(i).equals(card) && idx != i) {
				guideIndices.add(i);
				break;
			}
		}

		int secondIdx = random.nextInt(cards.size());
		while (guideIndices.contains(secondIdx)) {
			secondIdx = random.nextInt(cards.size());
		}

		guideIndices.add(secondIdx);
		PairCardItem secondCard = cards.get(secondIdx);
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).equals(secondCard) && secondIdx != i) {
				guideIndices.add(i);
				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		cancelGame();
	}

	@Override
	public void cancelGame() {
		// CANCEL is posted before pending callbacks are cleared.
		App.getBus().post(new GameEvent(GameEvent.CANCEL));
		cancelDelayedStart();
		cancelTimer();
	}

	public boolean isGuide() {
		return (context instanceof BaseTrainActivity)
				&& ((BaseTrainActivity) context).needGuide();
	}

	private boolean waitForGuideShow() {
		// True while a guide is required but not currently being shown; clicks wait for it.
		return isGuide() && !((BaseTrainActivity) context).isGuiding();
	}
}
