/*
 * Shows a full-screen guide popup that plays the sound files under sound/guide one after another,
 * switching the background to the matching entry of bgRes for each. playSound starts a file and
 * hands its completion listener the next index, so the files chain until the index runs past the
 * end. A skip button is offered until the last file starts, when the start button replaces it. The
 * popup, its views and the MusicHelper are built on the first showPop, so the lifecycle callbacks
 * and touch forwarding depend on that call having happened.
 */
package zenvivik.com.cn.superattention2.ui.main;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.framework.ui.SimpleActLifeCycle;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

public class GuidePopupWindow extends SimpleActLifeCycle {

	/**
	 * Background images, paired by index with the guide sound files.
	 */
	private int[] bgRes = new int[] {
			R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03, R.drawable.guide_04,
			R.drawable.guide_05
	};
	private PopupWindow guidePop;
	private Context context;
	private View contentView;
	private MusicHelper helper;
	private View viewBg;
	private View skip_guide;
	private View guide_start;
	private String[] guideSounds;
	private View root;
	private OnGuidePopListener onGuidePopListener;

	public void setOnGuidePopListener(OnGuidePopListener onGuidePopListener) {
		this.onGuidePopListener = onGuidePopListener;
	}

	public GuidePopupWindow(Context context, final View root) {
		this.context = context;
		this.root = root;
	}

	public boolean isShowing() {
		if (guidePop != null) {
			return guidePop.isShowing();
		}
		return false;
	}

	// 显示引导弹出框
	public void showPop() {
		// Built once and reused on later showings.
		if (guidePop == null) {
			LayoutInflater inflater =
					(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.view_guide, null);
			viewBg = contentView.findViewById(R.id.bg);
			skip_guide = contentView.findViewById(R.id.btn_skip_guide);
			guide_start = contentView.findViewById(R.id.btn_guide_start);
			helper = new MusicHelper(context);
			guideSounds = AppUtils.getAssetsFileList(context, "sound/guide");
			
			// Skip and start both stop the sound and close the popup.
			View.OnClickListener listener=v-> {
					helper.stopMusic();
					guidePop.dismiss();
				};
			skip_guide.setOnClickListener(listener);
			guide_start.setOnClickListener(listener);
			
			View content = ((Activity) context).findViewById(android.R.id.content);
			// Sized to the activity's content view as it is laid out at this moment.
			guidePop = new PopupWindow(contentView, content.getWidth(), content.getHeight());
			// A dismissal from any path stops the music and tells the listener.
			guidePop.setOnDismissListener(()->{
					helper.stopMusic();
					if (onGuidePopListener != null) onGuidePopListener.onGuidePopDismiss();
				});
		}
		// A guide played to the end left the start button up, so every showing opens on the skip
		// button again.
		guide_start.setVisibility(View.GONE);
		skip_guide.setVisibility(View.VISIBLE);
		guidePop.showAtLocation(root, Gravity.CENTER, 0, 0);
		if (onGuidePopListener != null) {
			onGuidePopListener.onGuidePopShow();
		}
		// Every showing restarts the sequence from the first file.
		playSound(0);
	}

	public interface OnGuidePopListener {
		void onGuidePopShow();

		void onGuidePopDismiss();
	}

	public void dismissPop() {
		guidePop.dismiss();
	}

	class OnGuideSoundPlayCompletionListener implements MediaPlayer.OnCompletionListener {
		/**
		 * Index of the next file to play, not of the one that just finished.
		 */
		private int index;

		public OnGuideSoundPlayCompletionListener(int index) {
			this.index = index;
		}

		@Override public void onCompletion(MediaPlayer mp) {
			playSound(index);
			// The start button appears as the last file begins: with 5 files, the file at index 3
			// finishing plays index 4 and swaps the buttons.
			if (index == guideSounds.length - 1) {
				guide_start.setVisibility(View.VISIBLE);
				skip_guide.setVisibility(View.GONE);
			}
		}
	}

	public void playSound(int index) {
		// One past the last file ends the chain.
		if (index == guideSounds.length) return;
		viewBg.setBackgroundResource(bgRes[index]);
		// The post-increment plays guideSounds[index] and passes index + 1 on; e.g. playSound(0)
		// plays the first file and queues 1.
		helper.playAssetsMusic("sound/guide/" + guideSounds[index++],
				new OnGuideSoundPlayCompletionListener(index));
	}

	@Override public void onResume() {
		// Only a paused player is resumed, so a finished guide stays silent.
		if (helper.getMediaState() == MusicHelper.MediaState.PAUSE) helper.restartMusic();
	}

	@Override public void onStop() {
		if (helper.getMediaState() == MusicHelper.MediaState.PLAYING) helper.pauseMusic();
	}

	@Override public void onDestroy() {
		if (guidePop != null && guidePop.isShowing()) {
			guidePop.dismiss();
		}
		helper.destoryPlayer();
	}

	// 将触摸事件分发给引导内容视图
	public boolean processTouchEvent(MotionEvent event) {
		// contentView exists only after the first showPop.
		return contentView.dispatchTouchEvent(event);
	}
}
