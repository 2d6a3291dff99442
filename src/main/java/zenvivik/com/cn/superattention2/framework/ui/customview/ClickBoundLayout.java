/*
 * Makes a FrameLayout grow by scaleRate and gain elevation while pressed, and return to normal on
 * release or cancel. It can also draw a bitmap centred with one line of text beneath it. The
 * constructor reads the styled attributes and measures the text to size the combined
 * image-and-text block. onDraw places the image rectangle and text baseline from the view's size
 * on its first full draw, then reuses them on every later draw.
 */
package zenvivik.com.cn.superattention2.framework.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;

/**
 * 控件，按下时放大，缩放比率可以通过setScaleRate设置
 * 可以在控件中间绘制一张图片，并在图片下方绘制文字
 */
public class ClickBoundLayout extends FrameLayout
{
    // 缩放比率
    private float scaleRate;
    private RectF imgRect = new RectF();
    private float textX_coordinate;
    private float textY_coordinate;
    private String text;
    private float textSize;
    private TextPaint textPaint;
    private Bitmap img;
    private float imgWidth;
    private float imgHeight;
    /**
     * Measured bounds of text, which stay null when the text or its size is missing; onDraw then
     * draws nothing.
     */
    private Rect textRect;
    // 图片和文字的空余间隙
    private final float textMargin;
    private final float textExtraMargin;
    private final float imgExtraMargin;
    // 图片和文字一块填充的矩形的宽和高
    private float bgWidth;
    private float bgHeight;

    private int width;
    private int height;
    /**
     * True until the first draw that has both image and text, which is when the positions are
     * computed.
     */
    private boolean isInit = true;

    public ClickBoundLayout(Context context)
    {
        this(context, null);
    }

    public ClickBoundLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClickBoundLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the ClickBoundLayout styleable array, so each index
        // must match that attribute's position there.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClickBoundLayout);
        // Defaults to 1.05, so a press enlarges the view by 5% when no rate is given.
        scaleRate = ta.getFloat(R.styleable.ClickBoundLayout_c_scaleRate, 1.05f);
        text = ta.getString(R.styleable.ClickBoundLayout_f_text);
        // 文字大小
        textSize = ta.getDimension(R.styleable.ClickBoundLayout_i_textSize, 0);
        imgWidth = ta.getDimension(R.styleable.ClickBoundLayout_h_imgWidth, 0);
        imgHeight = ta.getDimension(R.styleable.ClickBoundLayout_g_imgHeight, 0);
        // 图片和文字的空余间隙
        textMargin = ta.getDimension(R.styleable.ClickBoundLayout_e_textMargin, 0);
        // 文字和图片距离顶部图片左上角和底部文字的基线的间距
        textExtraMargin = ta.getDimension(
                R.styleable.ClickBoundLayout_d_textExtraMargin, 0);
        imgExtraMargin = ta.getDimension(R.styleable.ClickBoundLayout_a_imgExtraMargin, 0);
        Drawable drawable = ta.getDrawable(R.styleable.ClickBoundLayout_b_image);
        if (drawable != null)
            img = ((BitmapDrawable) drawable).getBitmap();
        ta.recycle();
        // Being clickable makes the view consume the touch stream, so UP and CANCEL still reach
        // dispatchTouchEvent and reset runs after a press.
        setClickable(true);
        setEnabled(true);
        // A FrameLayout without a background skips onDraw, where the image and text are drawn.
        setWillNotDraw(false);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 有一个为空的话就不画字，也不用初始化

        if (text != null && textSize != 0)
        {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            textRect = new Rect();
            textPaint.setTypeface(App.typeface);
            textPaint.getTextBounds(text, 0, text.length(), textRect);
            bgWidth = Math.max(textRect.width(), imgWidth);
            // The block is as wide as the wider of text and image, and as tall as both plus
            // textMargin; text 20 high, image 80 high and margin 10 give bgHeight 110.
            bgHeight = textRect.height() + imgHeight + textMargin;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (img == null || text == null || textRect == null)
        {
            return;
        }
        if (isInit)
        {
            isInit = false;
            // 首次绘制时根据控件宽高计算图片和文字的位置
            width = getWidth();
            height = getHeight();
            imgRect.left = (width - imgWidth) / 2;
            imgRect.right = (width + imgWidth) / 2;
            imgRect.top = (height - bgHeight) / 2 + imgExtraMargin;
            // With view height 200 and bgHeight 110, the block spans 45 to 155; subtracting text
            // height and margin gives top 45 and bottom 125, both shifted by imgExtraMargin, so
            // the image is 80 high.
            imgRect.bottom = (height + bgHeight) / 2 - textRect.height() - textMargin + imgExtraMargin;
            textX_coordinate = (width - textRect.width()) / 2;
            // drawText takes a baseline, so the text sits on the block's bottom edge (155 in the
            // example) plus textExtraMargin.
            textY_coordinate = (height + bgHeight) / 2 + textExtraMargin;
        }
        canvas.drawBitmap(img, null, imgRect, null);
        canvas.drawText(text, textX_coordinate, textY_coordinate, textPaint);
    }

    /**
     * 设置缩放率，负数会被忽略
     *
     * @param scaleRate
     */
    public void setScaleRate(float scaleRate)
    {
        if (scaleRate < 0)
        {
            return;
        }

        // The new rate applies from the next ACTION_DOWN; a view that is already pressed keeps its
        // current scale.
        this.scaleRate = scaleRate;
    }

    /**
     * 按下时放大并抬高，抬起或取消时还原
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickView();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                reset();
                break;
        }
        // Scaling runs before delegating, so it happens whether or not a child consumes the event.
        return super.dispatchTouchEvent(ev);
    }

    private void clickView() {
        setScaleX(scaleRate);
        setScaleY(scaleRate);
        // setZ exists only from API 21, so older devices get the scale change without elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setZ(SizeUtils.dp2px(1.0f));
        }
    }

    private void reset() {
        setScaleX(1.0f);
        setScaleY(1.0f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setZ(0);
        }
    }
}
