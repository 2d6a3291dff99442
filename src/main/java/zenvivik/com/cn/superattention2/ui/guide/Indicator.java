/*
 * Models one highlighted shape in a step-by-step guide overlay: a rectangle or oval that cuts a
 * see-through hole and draws a border, a bitmap, or a stroked path, optionally with a finger
 * animation. Instances come from the static create factories and are set up through chained
 * setters; onDraw, onClick, onMove and the contains checks are the entry points for drawing and
 * touch handling. The inner MoveOp and BounceOp animators write straight into the shared bounds
 * rectangle on every frame and ask the host Guider to redraw, so a move and a bounce can run on
 * the same rectangle at once. Most setters only change state, so apply() is needed to redraw after
 * them.
 */
package zenvivik.com.cn.superattention2.ui.guide;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.blankj.utilcode.util.SizeUtils;

import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * This class define the api for pointing at a field in user guide feature
 * You can use this class directly by creating an Indicator instance refer to {@link Indicator#create(int, Guider)}、
 * {@link Indicator#create(RectF, boolean, Guider)} or {@link Indicator#create(View, boolean, Guider)}
 */
public class Indicator implements Comparable<Indicator> {
    /**
     * Shape types pick the drawing branch in onDraw; toRound can switch a rectangle to TYPE_OVAL
     * later.
     */
    public static final int TYPE_RECT = 0x01;
    public static final int TYPE_OVAL = 0x02;
    public static final int TYPE_BITMAP = 0x03;
    public static final int TYPE_PATH = 0x04;
    /**
     * Bit flags combined with OR for moveDirections, e.g. LEFT | RIGHT gives 0x05 and allows
     * horizontal dragging only.
     */
    public static final int LEFT = 0x01;
    public static final int TOP = 0x02;
    public static final int RIGHT = 0x04;
    public static final int BOTTOM = 0x08;

    /**
     * Counter shared by all indicators; each constructor takes the next value, so by default an
     * indicator created later gets a larger drawOrder.
     */
    private static int DRAW_ORDER = 1;

    /**
     * 是否显示
     */
    private boolean isVisible = true;
    /**
     * Separate from isVisible: it hides only the drawn shape, and onDraw still hands the finger to
     * its Finger object while the shape is hidden.
     */
    private boolean isShapeVisible = true;
    /**
     * 画笔，用于{@link Indicator#onDraw(Canvas)}
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Guider mParent;
    private final Context context;

    /**
     * CLEAR erases the destination pixels under the fill, so rectangle and oval shapes cut a
     * transparent hole in whatever was drawn before them on the canvas.
     */
    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private int borderColor = Color.WHITE;
    private float borderWidth = SizeUtils.dp2px(2);
    /**
     * Set to true only by the RectF factory; bitmap and path indicators draw normally without
     * erasing.
     */
    private boolean isClear = true;
    /**
     * Live rectangle that BounceOp and MoveOp overwrite on every frame; it is package-private, so
     * other guide classes read it too.
     */
    RectF bounds = new RectF();
    private float rx;
    private float ry;
    /**
     * Last scale written by the bounce animator; it stays 1 until a bounce runs.
     */
    float bounceScale = 1;
    /**
     * Returned from onClick while the indicator is moving or hidden, so the caller decides whether
     * touches there are swallowed.
     */
    private boolean isTouchConsumer = true;

    /**
     * @see #create(RectF, boolean, Guider)
     * @see #create(View, boolean, Guider)
     */
    private RectF touchBounds;
    private Bitmap bitmap;
    private int type;
    private boolean isEndButton;
    private boolean isRound;
    private int drawOrder;
    private OnClickListener onClickListener;
    private boolean clickable;
    /**
     * Mask of LEFT, TOP, RIGHT and BOTTOM; the default zero means onMove never shifts the bounds,
     * only clamps them.
     */
    private int moveDirections;
    private Finger mFinger;
    private BounceOp mBounceOp;
    /**
     * False by default, so onMove keeps the bounds inside the host's bounds.
     */
    private boolean boundsOverflowEnabled;
    private MoveOp mMoveOp;
    private Path path;


    private Indicator(Guider guider) {
        this.context = guider.getContext();
        this.mParent = guider;
        this.drawOrder = DRAW_ORDER++;
    }

    Indicator asEndButton() {
        isEndButton = true;
        return this;
    }

    /**
     * The indicator is taken out of the host before its order changes and put back after, so the
     * host receives it again with the new value that compareTo uses; an unchanged value skips both
     * calls.
     */
    public Indicator drawOrder(int drawOrder) {
        if (this.drawOrder != drawOrder) {
            mParent.remove(this);
            this.drawOrder = drawOrder;
            mParent.add(this);
        }
        return this;
    }

    public boolean isEndButton() {
        return isEndButton;
    }

    public void moveDirections(int directions) {
        moveDirections = directions;
    }

    public void enableBoundsOverflow(boolean enabled) {
        boundsOverflowEnabled = enabled;
    }

    /**
     * The Finger is created lazily and only when visible is true, so showFinger(false) before any
     * finger exists does nothing and isFingerVisible stays false.
     */
    public Indicator showFinger(boolean visible) {
        if (mFinger == null && visible) {
            mFinger = new Finger(context, this);
            mFinger.isVisible = true;
        }
        if (mFinger != null) {
            mFinger.isVisible = visible;
        }
        return this;
    }

    public Guider host() {
        return mParent;
    }

    public Indicator touchConsumer(boolean touchConsumer) {
        this.isTouchConsumer = touchConsumer;
        return this;
    }

    /**
     * 触摸区域
     */
    public Indicator touchBounds(RectF bounds) {
        this.touchBounds = bounds;
        return this;
    }


    public Indicator clickListener(OnClickListener listener) {
        this.onClickListener = listener;
        // Clickability follows whether a listener is set; a later clickable(false) can turn it off
        // while keeping the listener.
        clickable(listener != null);
        return this;
    }


    /**
     * 指定显示区域
     *
     * @param bounds
     */
    void bounds(RectF bounds) {
        // Copies the values, so later changes to the caller's rectangle do not move the indicator.
        this.bounds.set(bounds);
    }

    public int getWidth() {
        return (int) bounds.width();
    }

    public int getHeight() {
        return (int) bounds.height();
    }

    public int getLeft() {
        return (int) bounds.left;
    }

    public int getTop() {
        return (int) bounds.top;
    }

    public int getRight() {
        return (int) bounds.right;
    }

    public int getBottom() {
        return (int) bounds.bottom;
    }

    public int centerX() {
        return (int) bounds.centerX();
    }

    public int centerY() {
        return (int) bounds.centerY();
    }


    /**
     * The radii are used only by the TYPE_RECT branch of onDraw.
     */
    public void rectRadius(float rx, float ry) {
        this.rx = rx;
        this.ry = ry;
    }

    /**
     * 获取当前显示区域
     */

    public RectF getBounds() {
        // Returns the live rectangle, not a copy, so changing it moves or resizes the indicator
        // directly.
        return bounds;
    }

    public Context getContext() {
        return context;
    }

    public Indicator borderColor(int color) {
        this.borderColor = color;
        return this;
    }

    public Indicator clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getBorderColor() {
        return borderColor;
    }


    /**
     * The bounce's source width is updated too; otherwise the next bounce frame would recompute
     * borderWidth from the old value and overwrite this one.
     */
    public Indicator borderWidth(float width) {
        this.borderWidth = width;
        if (mBounceOp != null) {
            mBounceOp.srcBorderWidth = width;
        }
        return this;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * 以Bitmap创建{@link Indicator} 实例
     *
     * @param res
     */
    public static Indicator create(int res, Guider guider) {
        Indicator indicator = new Indicator(guider);
        Resources resources = indicator.getContext().getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, res);
        // Scales the decoded pixel size by 160 over the device DPI, e.g. a 300x150 bitmap at 480
        // DPI gives scale 1/3 and bounds of 100x50.
        double scale = 160.0d / AppUtils.getDPI(indicator.getContext());
        double width = bitmap.getWidth();
        double height = bitmap.getHeight();
        indicator.bitmap = bitmap;
        // The bitmap is placed at the origin; callers position it afterwards with offsetTo or
        // moveTo.
        indicator.bounds.set(0, 0, (int) (width * scale), (int) (height * scale));
        indicator.type = TYPE_BITMAP;
        indicator.isClear = false;
        return indicator;
    }

    /**
     * 以{@link RectF} 创建{@link Indicator} 实例
     */
    public static Indicator create(RectF bounds, boolean isOval, Guider guider) {
        Indicator indicator = new Indicator(guider);
        indicator.bounds(bounds);
        // The touch area starts as a separate copy of the visible area, so later bounce scaling of
        // bounds does not change it.
        indicator.touchBounds = new RectF(indicator.bounds);
        indicator.type = isOval ? TYPE_OVAL : TYPE_RECT;
        indicator.isClear = true;
        return indicator;
    }

    public static Indicator create(Path path, Guider guider) {
        // Bounds and touch bounds are left empty here, so contains and touchContains return false
        // until bounds or touchBounds are set.
        Indicator indicator = new Indicator(guider);
        indicator.path = path;
        indicator.type = TYPE_PATH;
        indicator.isClear = false;
        return indicator;
    }

    /**
     * 以控件创建{@link Indicator} 实例
     */
    public static Indicator create(View view, boolean isOval, Guider guider) {
        // Uses the rectangle GuideUtils.getBounds gives for the view and host, then follows the
        // RectF path.
        return create(GuideUtils.getBounds(view, guider), isOval, guider);
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean isShapeVisible() {
        return isShapeVisible;
    }

    public boolean isFingerVisible() {
        return mFinger != null && mFinger.isVisible;
    }

    /**
     * Also switches the shape, and the finger when one was set up, so they follow overall
     * visibility.
     */
    public Indicator visible(boolean visible) {
        isVisible = visible;
        if (mFinger != null) showFinger(visible);
        shapeVisible(visible);
        return this;
    }

    /**
     * Re-centres an existing touch area on the bounds while keeping its size, e.g. touch
     * (0,0,40,40) and bounds centred at (100,50) give touch (80,30,120,70); with no touch area a
     * copy of bounds is made.
     */
    public Indicator syncTouchBounds() {
        if (touchBounds == null) {
            touchBounds = new RectF(bounds);
        } else {
            float centerX = bounds.centerX(),
                    centerY = bounds.centerY();
            float touchCenterX = touchBounds.centerX(),
                    touchCenterY = touchBounds.centerY();
            touchBounds.offset(centerX - touchCenterX, centerY - touchCenterY);
        }
        return this;
    }

    public Indicator shapeVisible(boolean visible) {
        isShapeVisible = visible;
        return this;
    }

    private void invalidate() {
        this.mParent.invalidate();
    }

    /**
     * All drawing happens in the host, so applying changes means invalidating it.
     */
    public void apply() {
        invalidate();
    }


    public void onDraw(Canvas canvas) {
        if (isShapeVisible) {
            // The erase mode is set again on each draw because strokePaint removes it for the
            // border.
            if (isClear) {
                mPaint.setXfermode(mXfermode);
            }
            // The style is reset because the previous draw left the paint in STROKE.
            mPaint.setStyle(Paint.Style.FILL);
            if (type == TYPE_RECT) { //通过RectF创建
                // The erasing fill comes before the border; in the other order the CLEAR fill
                // would wipe the inner half of the stroke.
                canvas.drawRoundRect(bounds, rx, ry, mPaint);
                strokePaint();
                canvas.drawRoundRect(bounds, rx, ry, mPaint);
            } else if (type == TYPE_OVAL) {
                canvas.drawOval(bounds, mPaint);
                strokePaint();
                canvas.drawOval(bounds, mPaint);
            } else if (type == TYPE_BITMAP) { //通过Bitmap创建
                // A null source rectangle draws the whole bitmap scaled into bounds.
                canvas.drawBitmap(bitmap, null, bounds, mPaint);
            } else if (type == TYPE_PATH) {
                // A path gets only a border, never an erasing fill.
                strokePaint();
                canvas.drawPath(path, mPaint);
            }
        }
        // The finger is drawn after the shape so it sits on top of it.
        if (mFinger != null) {
            //手指动画
            mFinger.followParent(canvas);
        }
    }

    private void strokePaint() {
        mPaint.setXfermode(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(borderColor);
        mPaint.setStrokeWidth(borderWidth);
    }

    public MoveOp moveTo(View view) {
        return moveTo(GuideUtils.getBounds(view, mParent));
    }

    /**
     * Builds a target with its top-left at the given point and the current width and height, then
     * animates through moveTo(RectF).
     */
    public MoveOp moveTo(float posX, float posY) {
        RectF bounds = new RectF();
        bounds.left = posX;
        bounds.top = posY;
        bounds.right = bounds.left + this.bounds.width();
        bounds.bottom = bounds.top + this.bounds.height();
        return moveTo(bounds);
    }

    /**
     * Moves the top-left corner at once, with no animation and no redraw until apply().
     */
    public Indicator offsetTo(float posX, float posY) {
        bounds.offsetTo(posX, posY);
        return this;
    }

    public Indicator offsetTo(RectF bounds) {
        bounds(bounds);
        return this;
    }

    /**
     * Replaces the rectangle with the square around its centre whose side is its diagonal, e.g.
     * 30x40 centred at (15,20) has diagonal 50 and becomes (-10,-5,40,45), a square whose
     * inscribed circle passes through the old corners.
     */
    private static void toMaxSquare(RectF bounds) {
        float halfDiagonal = (float) Math.sqrt(bounds.width() * bounds.width() + bounds.height() * bounds.height()) / 2;
        float centerX = bounds.centerX(), centerY = bounds.centerY();
        bounds.set(centerX - halfDiagonal, centerY - halfDiagonal, centerX + halfDiagonal, centerY + halfDiagonal);
    }

    /**
     * The bounce source rectangle is updated as well; without it the next bounce frame would scale
     * the old rectangle back into bounds.
     */
    public Indicator toRound() {
        toMaxSquare(bounds);
        type = TYPE_OVAL;
        isRound = true;
        if (mBounceOp != null) {
            mBounceOp.invalidate(bounds);
        }
        return this;
    }

    public Indicator offsetTo(View view) {
        offsetTo(GuideUtils.getBounds(view, mParent));
        return this;
    }

    /**
     * Only builds the operation; start() must be called, and touchBounds is not changed.
     */
    public MoveOp moveBy(Path path) {
        this.mMoveOp = new MoveOp(path);
        return mMoveOp;
    }

    public MoveOp moveTo(RectF bounds) {
        // The touch area jumps to the target at once, before the animation runs, and is copied
        // before squaring so it keeps the caller's rectangle; toMaxSquare then changes the passed
        // rectangle itself.
        touchBounds = new RectF(bounds);
        if (isRound) toMaxSquare(bounds);
        mMoveOp = new MoveOp(bounds);
        int distance = getCenterDistance(bounds);
        // Duration grows with the centre distance in dp, e.g. a distance worth 100 dp gives 100 *
        // 3 + 200 = 500 ms; keepSize(true) animates only the centre.
        return mMoveOp.duration(SizeUtils.px2dp(distance) * 3 + 200)
                .interpolator(new AccelerateDecelerateInterpolator()).keepSize(true);
    }

    /**
     * Any running bounce is cancelled before being replaced; the new one runs 1500 ms, repeats
     * forever and reverses each cycle, but does not start until start() is called.
     */
    public BounceOp bounce(float minScale, float maxScale) {
        if (mBounceOp != null) mBounceOp.cancel();
        mBounceOp = new BounceOp(minScale, maxScale);
        mBounceOp.duration = 1500;
        mBounceOp.repeatCount = ValueAnimator.INFINITE;
        mBounceOp.repeatMode = ValueAnimator.REVERSE;
        return mBounceOp;
    }

    /**
     * Reuses an existing bounce whatever its scales, so the default range 0.85 to 1.15 applies
     * only to the first call.
     */
    public BounceOp bounce() {
        if (mBounceOp != null) return mBounceOp;
        return bounce(0.85F, 1.15F);
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    /**
     * False when no touch area is set, as for bitmap and path indicators until touchBounds or
     * syncTouchBounds is called.
     */
    public boolean touchContains(float x, float y) {
        return touchBounds != null && touchBounds.contains(x, y);
    }

    /**
     * 当控件被点击，定义的点击动作
     */
    public boolean onClick() {
        // During a move the listener is never called; a visible indicator gives the listener's
        // result, or false when none is set.
        if (isMoving()) return isTouchConsumer;
        if (isVisible) {
            return onClickListener != null && onClickListener.onClick(this);
        } else {
            return isTouchConsumer;
        }
    }


    public void onMove(float dx, float dy) {
        // A shift is applied only when its sign matches an allowed direction, e.g. with LEFT set,
        // dx = -10 moves left but dx = 10 is dropped.
        if ((moveDirections & LEFT) != 0 && dx < 0 ||
                (moveDirections & RIGHT) != 0 && dx > 0) {
            bounds.offset(dx, 0);
        }
        if ((moveDirections & TOP) != 0 && dy < 0 ||
                (moveDirections & BOTTOM) != 0 && dy > 0) {
            bounds.offset(0, dy);
        }
        // Clamps the bounds back inside the parent. If the indicator is wider or taller than the
        // parent, the right and bottom overflows are measured again after the left and top
        // corrections and corrected last, so it ends up aligned to the right and bottom edges.
        if (!boundsOverflowEnabled) {
            RectF rect = mParent.bounds;
            float ol = bounds.left - rect.left;
            float or = bounds.right - rect.right;
            float ot = bounds.top - rect.top;
            float ob = bounds.bottom - rect.bottom;
            // E.g. host 0..100 wide and bounds -10..110: ol = -10 shifts to 0..120, then or = 20
            // shifts back to -20..100.
            if (ol < 0) bounds.offset(-ol, 0);
            or = bounds.right - rect.right;
            if (or > 0) bounds.offset(-or, 0);
            if (ot < 0) bounds.offset(0, -ot);
            ob = bounds.bottom - rect.bottom;
            if (ob > 0) bounds.offset(0, -ob);
        }
        invalidate();
    }

    public Indicator offset(float dx, float dy) {
        bounds.offset(dx, dy);
        return this;
    }

    /**
     * The new height is centred on the old vertical centre; width does the same horizontally.
     */
    public Indicator height(int height) {
        float centerY = bounds.centerY();
        bounds.top = centerY - height / 2;
        bounds.bottom = centerY + height / 2;
        return this;
    }

    public Indicator width(int width) {
        float centerX = bounds.centerX();
        bounds.left = centerX - width / 2;
        bounds.right = centerX + width / 2;
        return this;
    }

    public Indicator touchSize(float width, float height) {
        return this;
    }


    public RectF getTouchBounds() {
        return touchBounds;
    }

    @Override
    public int compareTo(@NonNull Indicator indicator) {
        // Orders by ascending drawOrder; equal orders compare as equal.
        return drawOrder - indicator.drawOrder;
    }

    /**
     * Returns the last move operation, or null, without creating one.
     */
    public MoveOp moveTo() {
        return mMoveOp;
    }

    public boolean isMoving() {
        // A MoveOp that was built but never started does not count as moving.
        return mMoveOp != null && mMoveOp.isProcessing();
    }

    public boolean isBouncing() {
        return mBounceOp != null && mBounceOp.isProcessing();
    }

    public interface OnClickListener {
        boolean onClick(Indicator view);
    }


    /**
     * Straight-line distance between the two centres, truncated to int, e.g. offsets 30 and 40
     * give 50.
     */
    private int getCenterDistance(RectF bounds) {
        float offsetX = this.bounds.centerX() - bounds.centerX();
        float offsetY = this.bounds.centerY() - bounds.centerY();
        return (int) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }


    /**
     * Repeatedly scales the indicator between two factors about its centre, rewriting bounds and
     * borderWidth on each frame.
     */
    public class BounceOp {
        private final float minScale;
        private final float maxScale;
        private final ValueAnimator animator;
        private long duration;
        private int repeatCount;
        private int repeatMode;
        private Matrix matrix = new Matrix();
        private TimeInterpolator interpolator;
        private Animator.AnimatorListener onBounceListener;
        /**
         * Snapshot of bounds taken when the operation is created; every frame scales this
         * snapshot, so scales never compound from frame to frame.
         */
        private RectF srcBounds = new RectF(bounds);
        private float srcBorderWidth = borderWidth;

        BounceOp(float minScale, float maxScale) {
            this.minScale = minScale;
            this.maxScale = maxScale;
            this.animator = ValueAnimator.ofFloat(minScale, maxScale);
            animator.addUpdateListener(animation -> {
                bounceScale = (float) animation.getAnimatedValue();
                // Scaling is about the current centre of bounds; the result stays centred only
                // while the snapshot shares that centre, which is why invalidate and syncTarget
                // exist after a move.
                matrix.setScale(bounceScale, bounceScale, bounds.centerX(), bounds.centerY());
                matrix.mapRect(bounds, srcBounds);
                // The border scales with the square of the factor, e.g. a 4 px border at 1.15
                // becomes about 5.29 px.
                borderWidth = srcBorderWidth * bounceScale * bounceScale;
                Indicator.this.invalidate();
            });
        }


        public float getMinScale() {
            return minScale;
        }

        public float getMaxScale() {
            return maxScale;
        }


        /**
         * True from start() until the animator ends or is cancelled, including during repeats.
         */
        public boolean isProcessing() {
            return animator.isStarted();
        }

        public BounceOp listener(Animator.AnimatorListener listener) {
            this.onBounceListener = listener;
            return this;
        }

        public BounceOp interpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public BounceOp duration(int duration) {
            this.duration = duration;
            return this;
        }

        public BounceOp repeat(int count, int mode) {
            this.repeatCount = count;
            this.repeatMode = mode;
            return this;
        }

        public BounceOp reverse() {
            animator.reverse();
            return this;
        }

        /**
         * The listener is registered once, however often the bounce is started.
         */
        public BounceOp start() {
            if (onBounceListener != null) {
                animator.removeListener(onBounceListener);
                animator.addListener(onBounceListener);
            }
            // Settings are copied to the animator only here, so changing duration or repeat after
            // start takes effect on the next start.
            animator.setDuration(duration);
            animator.setRepeatCount(repeatCount);
            animator.setRepeatMode(repeatMode);
            animator.setInterpolator(interpolator);
            this.animator.start();
            return this;
        }

        public Indicator substrate() {
            return Indicator.this;
        }

        public BounceOp cancel() {
            animator.cancel();
            return this;
        }

        public BounceOp end() {
            animator.end();
            return this;
        }

        public BounceOp pause() {
            animator.pause();
            return this;
        }

        public void apply() {
            substrate().apply();
        }

        /**
         * An animator that is not paused is started from the beginning instead.
         */
        public BounceOp resume() {
            if (animator.isPaused()) {
                animator.resume();
            } else {
                animator.start();
            }
            return this;
        }

        /**
         * Sets the rectangle that later frames scale; call it after moving the indicator so
         * bouncing follows the new position.
         */
        public BounceOp invalidate(RectF bounds) {
            this.srcBounds.set(bounds);
            return this;
        }

        /**
         * Points the bounce at the move target so bouncing continues around the new position. This
         * does nothing when no move to a target rectangle was set up, as with a path move.
         */
        public BounceOp syncTarget() {
            if (mMoveOp != null && mMoveOp.getTarget() != null) {
                return invalidate(mMoveOp.getTarget());
            }
            return this;
        }


    }

    /**
     * Animates the indicator to a target rectangle or along a path by rewriting bounds on each
     * frame; the animator is built only in start().
     */
    public class MoveOp {


        private ValueAnimator animator;
        private RectF target;
        private long duration;
        private TimeInterpolator interpolator;
        private int repeatCount;
        private int repeatMode;
        private boolean isReverse;
        private Animator.AnimatorListener onMoveListener;
        private int delay;
        private boolean keepSize;
        private Path path;
        private PathMeasure pathMeasure;
        /**
         * Reused buffer for the position read from the path on each frame.
         */
        private float[] pos;

        /**
         * The target is kept by reference, so later changes to that rectangle before start()
         * change where the move ends.
         */
        private MoveOp(RectF bounds) {
            this.target = bounds;
        }

        public MoveOp(Path path) {
            this.path = path;
            pos = new float[2];
            pathMeasure = new PathMeasure(path, false);
            // Duration follows the path length in dp, e.g. a 300 dp path gives 300 * 2 + 200 = 800
            // ms.
            int length = SizeUtils.px2dp(pathMeasure.getLength());
            duration(length * 2 + 200);

        }

        public RectF getTarget() {
            return target;
        }


        public boolean isProcessing() {
            // not started yet: the animator is only created in start()
            return animator != null && animator.isStarted();
        }

        public MoveOp listener(Animator.AnimatorListener listener) {
            this.onMoveListener = listener;
            return this;
        }

        public MoveOp delay(int delay) {
            this.delay = delay;
            return this;
        }

        public MoveOp interpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public MoveOp duration(int duration) {
            this.duration = duration;
            return this;
        }

        public MoveOp keepSize(boolean keep) {
            keepSize = keep;
            return this;
        }


        public MoveOp repeat(int count, int mode) {
            this.repeatCount = count;
            this.repeatMode = mode;
            return this;
        }

        /**
         * Before start() this only sets a flag, and start() then plays the animation backwards.
         */
        public MoveOp reverse() {
            if (animator != null) {
                animator.reverse();
            } else {
                isReverse = true;
            }
            return this;
        }

        public MoveOp start() {

            if (path == null) {
                // Animates only the centre, keeping the current width and height.
                if (keepSize) {
                    animator = ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofFloat("x", Indicator.this.bounds.centerX(), target.centerX())
                            , PropertyValuesHolder.ofFloat("y", Indicator.this.bounds.centerY(), target.centerY()));
                    animator.addUpdateListener(animation -> {
                        float centerX = (float) animation.getAnimatedValue("x"),
                                centerY = (float) animation.getAnimatedValue("y");
                        float dx = centerX - Indicator.this.bounds.centerX(),
                                dy = centerY - Indicator.this.bounds.centerY();
                        // Offsetting by the change in centre, rather than setting the rectangle,
                        // keeps any size change a running bounce makes.
                        Indicator.this.bounds.offset(dx, dy);
                        Indicator.this.invalidate();
                    });
                } else {
                    // Animates all four edges, so the size also changes to the target's.
                    animator = ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofFloat("l", Indicator.this.bounds.left, target.left)
                            , PropertyValuesHolder.ofFloat("t", Indicator.this.bounds.top, target.top)
                            , PropertyValuesHolder.ofFloat("r", Indicator.this.bounds.right, target.right)
                            , PropertyValuesHolder.ofFloat("b", Indicator.this.bounds.bottom, target.bottom));
                    animator.addUpdateListener(animation -> {
                        float left = (float) animation.getAnimatedValue("l"),
                                top = (float) animation.getAnimatedValue("t"),
                                right = (float) animation.getAnimatedValue("r"),
                                bottom = (float) animation.getAnimatedValue("b");
                        Indicator.this.bounds.set(left, top, right, bottom);
                        Indicator.this.invalidate();
                    });
                }
            } else {
                // Animates the distance along the path from 0 to its full length.
                animator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
                animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    pathMeasure.getPosTan(value, pos, null);
                    float x = pos[0], y = pos[1];
                    // Places the top-left corner, not the centre, on the path point.
                    Indicator.this.bounds.offsetTo(x, y);
                    Indicator.this.invalidate();
                });
            }


            // The listener is attached to the animator built in this call.
            if (this.onMoveListener != null) {
                animator.addListener(this.onMoveListener);
            }
            animator.setDuration(duration);
            animator.setRepeatCount(repeatCount);
            animator.setRepeatMode(repeatMode);
            animator.setInterpolator(interpolator);
            // Delay and the other settings are applied only when the animator is built here.
            animator.setStartDelay(delay);
            // A reverse requested before start plays the animation from its end back to its
            // beginning.
            if (!isReverse) {
                animator.start();
            } else {
                animator.reverse();
            }


            return this;
        }

        /**
         * cancel, end, pause and resume use the animator built by start(), so they must be called
         * after it.
         */
        public MoveOp cancel() {
            animator.cancel();
            return this;
        }

        public MoveOp end() {
            animator.end();
            return this;
        }

        public MoveOp pause() {
            animator.pause();
            return this;
        }

        /**
         * An animator that is not paused is started again from the beginning.
         */
        public MoveOp resume() {
            if (animator.isPaused()) {
                animator.resume();
            } else {
                animator.start();
            }
            return this;
        }

        public void apply() {
            substrate().apply();
        }

        public Indicator substrate() {
            return Indicator.this;
        }

    }

}
