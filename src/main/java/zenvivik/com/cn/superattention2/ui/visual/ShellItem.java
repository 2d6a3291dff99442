/*
 * Animates one shell. open and showResult step through frames 1 to 3 of the pearl or empty frame
 * list chosen by isPearl, and close steps back from 2 to 0. move slides pos along a Path. Every
 * frame or position change invalidates the container and notifies the optional
 * OnShellChangeListener, so the container's drawing reads bitmap and pos afresh. frames() consults
 * isPearl on every animator update, so isPearl must be set before opening.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.listener.SimpleAnimatorListener;

/**
 * 贝壳: 第0帧为闭合, 1~3帧为打开(珍珠或空贝壳); pos为左下角坐标
 */
public class ShellItem {
    /** 打开动画每帧时长 */
    private static final long FRAME_DURATION = 100;
    /** 移动动画时长 */
    private static final long MOVE_DURATION = 600;

    ArrayList<Bitmap> emptyShellBitmaps;
    ArrayList<Bitmap> pearlShellBitmaps;
    private final View container;
    public boolean isPearl;
    /**
     * Overwritten in place by move, so anyone holding this array sees each new position without
     * reassignment.
     */
    public float[] pos = new float[2];
    public Bitmap bitmap;
    private boolean isOpen;
    private ValueAnimator frameAnim;
    private OnShellChangeListener listener;

    public ShellItem(ArrayList<Bitmap> emptyShellBitmaps, ArrayList<Bitmap> pearlShellBitmaps, View container) {
        this.emptyShellBitmaps = emptyShellBitmaps;
        this.pearlShellBitmaps = pearlShellBitmaps;
        this.container = container;
        // Starts on frame 0 of the empty list, before isPearl is known.
        bitmap = emptyShellBitmaps.get(0);
    }

    private ArrayList<Bitmap> frames() {
        return isPearl ? pearlShellBitmaps : emptyShellBitmaps;
    }

    public void open() {
        isOpen = true;
        playFrames(1, 3);
    }

    public void close() {
        isOpen = false;
        playFrames(2, 0);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void showResult() {
        playFrames(1, 3);
    }

    private void playFrames(int from, int to) {
        // Cancelling the running frame animator stops an earlier open or close from writing frames
        // alongside the new one.
        if (frameAnim != null) frameAnim.cancel();
        frameAnim = ValueAnimator.ofInt(from, to);
        // Each frame gets one slot: 1 to 3 gives 3 × 100 = 300 ms, and 2 to 0 also gives 300 ms.
        frameAnim.setDuration(FRAME_DURATION * (Math.abs(to - from) + 1));
        frameAnim.addUpdateListener(animation -> setBitmap(frames().get((Integer) animation.getAnimatedValue())));
        // Shows the first frame at once instead of waiting for the animator's first update.
        setBitmap(frames().get(from));
        frameAnim.start();
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        changed();
    }

    private void changed() {
        container.invalidate();
        if (listener != null) listener.onShellChange(this);
    }

    public void move(Path path) {
        final PathMeasure measure = new PathMeasure(path, false);
        final float length = measure.getLength();
        ValueAnimator moveAnim = ValueAnimator.ofFloat(0, length);
        moveAnim.setDuration(MOVE_DURATION);
        moveAnim.addUpdateListener(animation -> {
            measure.getPosTan((Float) animation.getAnimatedValue(), pos, null);
            changed();
        });
        moveAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts pos at the path's end even when the animator finishes early, as on cancel,
                // which also calls onAnimationEnd.
                measure.getPosTan(length, pos, null);
                changed();
            }
        });
        moveAnim.start();
    }

    public void setOnShellChangeListener(OnShellChangeListener listener) {
        this.listener = listener;
    }

    public interface OnShellChangeListener {
        void onShellChange(ShellItem view);
    }
}
