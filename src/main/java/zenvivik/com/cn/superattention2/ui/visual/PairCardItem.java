/*
 * Builds one card view holding a face image and a back image, and turns it over with a two-stage
 * rotation animation. showCard flips between the sides and records which one is showing; the game
 * reads that flag and the paired flag to decide whether a click counts. Two items are equal when
 * they share a face resource, which is how the game recognises a pair.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zenvivik.com.cn.superattention2.R;

public class PairCardItem {
	private Context context;

	private RelativeLayout card;

	private ImageView cardFace;

	private ImageView cardBack;

	private final int faceRes;

	private final LayoutInflater inflater;

	/**
	 * False on creation; showCard toggles it, and true means the back is showing.
	 */
	private boolean isBackFront;

	/**
	 * Set by the game on both cards of a match so they stop accepting clicks.
	 */
	private boolean isCorrectPaired;

	public ImageView getCardFace() {
		return cardFace;
	}

	public ImageView getCardBack() {
		return cardBack;
	}

	public boolean isBackFront() {
		return isBackFront;
	}

	public void setCardFace(int resId) {
		cardFace.setBackgroundResource(resId);
	}

	public void setCardBack(int resId) {
		cardBack.setBackgroundResource(resId);
	}

	public void setCorrectPaired(boolean isCorrectPaired) {
		this.isCorrectPaired = isCorrectPaired;
	}

	public boolean isCorrectPaired() {
		return isCorrectPaired;
	}

	public void showCard() {
		// The flag changes at once, while the animation takes about 600 ms to finish.
		if (isBackFront) {
			flipView(cardBack, cardFace);
			isBackFront = false;
		} else {
			flipView(cardFace, cardBack);
			isBackFront = true;
		}
	}

	public void flipView(final View visibleView, final View invisibleView) {
		final ObjectAnimator visibleToInvisible, invisibleToVisible;
		AccelerateInterpolator accelerator = new AccelerateInterpolator();
		DecelerateInterpolator desaccelerator = new DecelerateInterpolator();
		// The rotation direction depends on whether the outgoing view is already invisible.
		if (visibleView.getVisibility() == View.INVISIBLE) {
			// 点击的view是不可见的【已翻转过】,正常翻转
			visibleToInvisible = ObjectAnimator.ofFloat(visibleView, "rotationY", 0, 90);
			invisibleToVisible = ObjectAnimator.ofFloat(invisibleView, "rotationY", -90, 0);
		} else {
			// 点击的view是可见的,让其翻转并设为不可见
			visibleToInvisible = ObjectAnimator.ofFloat(visibleView, "rotationY", 0, -90);
			invisibleToVisible = ObjectAnimator.ofFloat(invisibleView, "rotationY", 90, 0);
		}

		// Each half lasts 300 ms: the outgoing view speeds up as it turns edge-on, and the
		// incoming view slows down as it settles flat.
		visibleToInvisible.setDuration(300);
		invisibleToVisible.setDuration(300);
		visibleToInvisible.setInterpolator(accelerator);
		invisibleToVisible.setInterpolator(desaccelerator);

		// Visibility swaps at 90 degrees, where both views are edge-on, and only then does the
		// second half start.
		visibleToInvisible.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				visibleView.setVisibility(View.INVISIBLE);
				invisibleView.setVisibility(View.VISIBLE);
				invisibleToVisible.start();
			}
		});

		visibleToInvisible.start();
	}

	public PairCardItem(Context context, int faceRes, int sizeLevel) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.faceRes = faceRes;
		int cardRes = 0;
		// sizeLevel selects the card size: 0 is large, 1 is normal, and any other value is small.
		switch (sizeLevel) {
		case 0:
			cardRes = R.layout.item_pair_card_large;
			break;
		case 1:
			cardRes = R.layout.item_pair_card;
			break;
		default:
			cardRes = R.layout.item_pair_card_small;
			break;
		}

		// The layout is inflated without a root, and the card is the RelativeLayout looked up
		// inside it.
		View parent = inflater.inflate(cardRes, null);
		card = (RelativeLayout) parent.findViewById(R.id.card);

		cardFace = (ImageView) card.findViewById(R.id.card_face);
		cardFace.setBackgroundResource(faceRes);

		cardBack = (ImageView) card.findViewById(R.id.card_back);
	}

	public int getFaceRes() {
		return faceRes;
	}

	public RelativeLayout getCard() {
		return card;
	}

	/**
	 * Equality uses only faceRes, so two separate items with the same picture are equal; hashCode
	 * returns faceRes to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PairCardItem)) return false;
		final PairCardItem pairCardItem = (PairCardItem) o;
		return faceRes == pairCardItem.faceRes;
	}

	@Override
	public int hashCode() {
		return faceRes;
	}
}
