/*
 * Draws a paddle bitmap at the bottom of a container and lets horizontal drags move it, clamped to
 * the container's edges. init needs the container already laid out and must run before
 * processTouchEvent, which reads the container's width. Each move shifts the paddle and redraws
 * the container.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import zenvivik.com.cn.superattention2.R;

public class Plank {
	/**
	 * Current paddle bounds in container coordinates, used for drawing and exposed through getLoc.
	 */
	private RectF loc = new RectF();

	private final Bitmap plank;

	private final Paint paint;

	private final float plankWidth;

	private final float plankHeight;

	private ViewGroup container;

	/**
	 * Last touch x; updated on every move, so each shift is relative to the previous event.
	 */
	private float firstDownX;

	private float startY;

	public RectF getLoc() {
		return loc;
	}

	public Plank(Context context) {
		plank = BitmapFactory.decodeResource(context.getResources(), R.drawable.clap);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		plankWidth = context.getResources().getDimension(R.dimen.view_plank_width);
		plankHeight = context.getResources().getDimension(R.dimen.view_plank_height);
	}

	public void init(ViewGroup container) {
		this.container = container;
		// Centres the paddle: a 1080 px container and a 200 px plank give left 440 and right 640.
		float startX = (container.getWidth() - plankWidth) / 2;
		startY = container.getHeight() - plankHeight;
		loc.left = startX;
		loc.top = startY;
		loc.right = loc.left + plankWidth;
		loc.bottom = loc.top + plankHeight;
	}

	public void drawPlank(Canvas canvas) {
		// A null source rectangle draws the whole bitmap scaled into loc.
		canvas.drawBitmap(plank, null, loc, paint);
	}

	public boolean processTouchEvent(MotionEvent event) {
		boolean isSuc = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstDownX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX();
			float dx = moveX - firstDownX;
			// Past an edge the paddle snaps flush to it and the call returns false; from left 10
			// with dx -30 it moves to 0.
			if (loc.left + dx < 0) {
				isSuc = false;
				loc.offsetTo(0, startY);
			} else if (loc.right + dx > container.getWidth()) {
				isSuc = false;
				loc.offsetTo(container.getWidth() - plankWidth, startY);
			} else {
				loc.offset(dx, 0);
			}
			firstDownX = moveX;
			container.invalidate();
			break;
		}

		return isSuc;
	}
}
