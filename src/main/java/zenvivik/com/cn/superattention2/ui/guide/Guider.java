/*
 * An overlay view that keeps an ordered set of Indicators, draws them in set order inside an
 * offscreen layer, and routes touches to them. A down press goes to the topmost clickable
 * Indicator containing it; otherwise it goes to the click listener, and is otherwise consumed by
 * default. Drags past the touch slop move every Indicator by the finger's delta. show and dismiss
 * play optional animations, block all touches until these finish, then notify the OnGuideListener.
 * Helper methods lay out timer-bar highlights with arrow images, and an end screen whose button
 * dismisses the overlay.
 */
package zenvivik.com.cn.superattention2.ui.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.blankj.utilcode.util.SizeUtils;

import java.util.Iterator;
import java.util.TreeSet;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.listener.SimpleAnimationListener;

public class Guider extends View{
    /**
     * TreeSet keeps Indicators in their natural order: drawing walks it ascending and hit-testing
     * descending, so whatever paints on top is tested first. An Indicator that compares equal to
     * one already present is not added.
     */
    private TreeSet<Indicator> mIndicators=new TreeSet<>();
    /**
     * Decides whether the overlay swallows a down press that no Indicator or listener took.
     */
    private boolean comsumeTouchEvent=true;
    private OnGuiderClickListener onGuiderClickListener;
    private OnGuideListener onGuideListener;
    /**
     * Both this flag and mShowing are true only while an animation runs; dispatchTouchEvent
     * swallows every event then.
     */
    private boolean mDismissing;
    private boolean mShowing;
    private int showAnim= R.anim.slide_in_top;
    private int dismissAnim= R.anim.slide_out_bottom;
    /**
     * Set once showEnd has added its end screen. From then on only the end button takes clicks,
     * and showEnd won't add it again.
     */
    private boolean isGuideEndShowing;
    private int mDownPointerId;
    private float mDownX;
    /**
     * Last position applied to the Indicators, so each move shifts them only by the distance since
     * the previous one.
     */
    private float mTouchX;
    private float mDownY;
    private float mTouchY;
    private long mDownTime;
    private static final long CHECK_CLICK_TIME=300;
    private boolean mIsMoving;
    private int touchSlop;
    public Guider(Context context) {
        super(context);
        init();
    }


    public Guider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Guider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    public void setComsumeTouchEvent(boolean comsumeTouchEvent) {
        this.comsumeTouchEvent = comsumeTouchEvent;
    }


    public void setOnGuideListener(OnGuideListener onGuideListener) {
        this.onGuideListener = onGuideListener;
    }

    public void setOnGuiderClickListener(OnGuiderClickListener onGuiderClickListener) {
        this.onGuiderClickListener = onGuiderClickListener;
    }
    /**
     * Each add variant invalidates so the new Indicator appears on the next frame.
     */
    public Indicator add(int resId){
        Indicator indicator=Indicator.create(resId,this);
        mIndicators.add(indicator);
        invalidate();
        return indicator;
    }
    public Indicator add(RectF boundRect,boolean isCircle){
        Indicator indicator=Indicator.create(boundRect,isCircle,this);
        mIndicators.add(indicator);
        invalidate();
        return indicator;
    }
    public Indicator add(Path path){
        Indicator indicator=Indicator.create(path,this);
        mIndicators.add(indicator);
        invalidate();
        return indicator;
    }
    public Indicator add(View target,boolean isCircle){
        Indicator indicator=Indicator.create(target,isCircle,this);
        mIndicators.add(indicator);
        invalidate();
        return indicator;
    }
    public void remove(Indicator indicator){
        mIndicators.remove(indicator);
        invalidate();
    }
    RectF bounds=new RectF();
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds are the overlay's own rectangle in its local coordinates, as the saveLayer
        // rectangle in draw and the Indicators' drag limits need, wherever the parent places it.
        bounds.set(0,0,right-left,bottom-top);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The whole gesture is dropped while showing or dismissing.
        if(mShowing || mDismissing){
            return true;
        }
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_MOVE:{
                // Moves count only for the pointer id recorded on the down press.
                if(event.getPointerId(event.getActionIndex())== mDownPointerId){
                    float x = event.getX();
                    float y = event.getY();
                    // Dragging starts once either axis passes the slop (say slop 8 and a 10-pixel
                    // move) and stays on until up or cancel. The first applied delta includes the
                    // distance covered before the slop was passed.
                    if(mIsMoving || Math.abs(x-mDownX)>= touchSlop ||Math.abs(y-mDownY)>=touchSlop){
                        float deltaX=x-mTouchX;
                        float deltaY=y-mTouchY;
                        for (Indicator indicator : mIndicators) {
                            indicator.onMove(deltaX,deltaY);
                        }
                        mTouchX=x;
                        mTouchY=y;
                        mIsMoving=true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsMoving = false;
                break;
            case MotionEvent.ACTION_DOWN:{
                mDownX=event.getX();
                mDownY=event.getY();
                mDownTime=event.getEventTime();
                mTouchX=mDownX;
                mTouchY=mDownY;
                mDownPointerId=event.getPointerId(event.getActionIndex());
                // The first hit in this descending walk decides the press.
                Iterator<Indicator> iterator = mIndicators.descendingIterator();
                while(iterator.hasNext()){
                    Indicator indicator = iterator.next();
                    if(indicator.isClickable()&&indicator.touchContains(mDownX,mDownY)){
                        // While the end screen is up, clicks on any other clickable Indicator are
                        // swallowed.
                        if(isGuideEndShowing&&!indicator.isEndButton()){
                            return true;
                        }
                        return indicator.onClick();
                    }
                }
                if(onGuiderClickListener != null){
                    // If the listener returns false, the press falls back to the normal view
                    // dispatch.
                    return onGuiderClickListener.onGuiderClick() || super.dispatchTouchEvent(event);
                }
                return comsumeTouchEvent|| super.dispatchTouchEvent(event);
            }
        }
        // Up, cancel and move events, including moves already applied to the Indicators, end in
        // the normal dispatch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        // Everything super.draw paints, including the Indicators drawn in onDraw, goes into an
        // offscreen layer over the overlay's bounds.
        canvas.saveLayer(bounds,null,Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascending set order, so later entries paint over earlier ones.
        for (Indicator indicator : mIndicators) {
            indicator.onDraw(canvas);
        }
    }

    /**
     * Touches stay blocked until the enter animation ends. With no animation id, or if loading
     * returns null, onGuiderShow fires at once.
     */
    public void show(){
        mShowing=true;
        setVisibility(VISIBLE);
        if(showAnim!=0){
            Animation enterAnim = AnimationUtils.loadAnimation(getContext(), showAnim);
            if(enterAnim!=null){
                enterAnim.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(onGuideListener!=null){
                            onGuideListener.onGuiderShow();
                        }
                        mShowing=false;
                    }
                });
                startAnimation(enterAnim);
            }else{
                if(onGuideListener!=null){
                    onGuideListener.onGuiderShow();
                }
                mShowing=false;
            }
        }else{
            if(onGuideListener!=null){
                onGuideListener.onGuiderShow();
            }
            mShowing=false;
        }
    }
    /**
     * Highlights the target with a 24dp-high Indicator at order 100. The upward arrow goes at
     * order 101, with its right edge meeting the highlight's left and raised by 1dp.
     */
    public void showTimeElapseBottom(View target){
        Indicator indicator=add(target,true);
        indicator.height( SizeUtils.dp2px(24)).width(getContext().getResources().getDimensionPixelSize(R.dimen.item_count_game_high_level_size))
                .drawOrder(100).apply();
        // 添加指示图标指向背景进度条
        Indicator timeElapseIndicator = add(R.drawable.timeelapse_arr_up);
        timeElapseIndicator.offsetTo(indicator.getLeft()-timeElapseIndicator.getWidth(),indicator.getTop()- SizeUtils.dp2px(1)).drawOrder(101).apply();
    }
    /**
     * The clock image sits left of the target with a gap of a tenth of the target's width,
     * vertically centred on its top edge; a 500-pixel target gives a 50-pixel gap. The 24dp
     * highlight is shifted left by the same gap.
     */
    public void showTimeElapse(View target){
        int timeElapseLeftOffset = target.getWidth()/10;
        RectF bounds = GuideUtils.getBounds(target, this);
        Indicator timeElapseIndicator = add( R.drawable.timeelapse);
        timeElapseIndicator.offsetTo(bounds.left-timeElapseIndicator.getWidth()-timeElapseLeftOffset,bounds.top-timeElapseIndicator.getHeight()/2).drawOrder(100).apply();
        // 添加背景进度条
        add(target,true).height(SizeUtils.dp2px(24)).drawOrder(101).offset(-timeElapseLeftOffset,0).apply();
    }
    /**
     * After the delay, centres a hint image and a button horizontally, the button 48dp above the
     * bottom and the hint 16dp above the button. Positions use the overlay's size when the task
     * runs, so it must be laid out by then. Clicking the button dismisses the overlay.
     */
    public void showEnd(int delay){
        Guider guider=this;
        guider.postDelayed(()->{
            if(isGuideEndShowing){
                return;
            }
            Indicator clickToStartTipIndicator = Indicator.create(R.drawable.clicktostart,guider).drawOrder(200);
            Indicator iknowIndicator = Indicator.create(R.drawable.icon_iknow,guider).drawOrder(201).clickListener(clicked -> {
                guider.dismiss();
                return true;
            });
            int bottomMargin= SizeUtils.dp2px(48);
            int space=SizeUtils.dp2px(16);
            int x=guider.getWidth()/2;
            int left = x - (iknowIndicator.getWidth() / 2);
            int top = guider.getHeight() - bottomMargin - iknowIndicator.getHeight();
            iknowIndicator.offsetTo(left, top );
            clickToStartTipIndicator.offsetTo( x-clickToStartTipIndicator.getWidth()/2, top- space -clickToStartTipIndicator.getHeight());
            // Marks the button as the one Indicator still clickable once the end screen is
            // showing.
            iknowIndicator.syncTouchBounds().asEndButton();
            this.add(clickToStartTipIndicator);
            this.add(iknowIndicator);
            isGuideEndShowing=true;
        },delay);
    }

    public void add(Indicator indicator){
        mIndicators.add(indicator);
        invalidate();
    }

    /**
     * A value of 0 turns that animation off.
     */
    public void setTransition(int showAnim,int dismissAnim){
        this.showAnim=showAnim;
        this.dismissAnim=dismissAnim;
    }

    /**
     * Mirrors show: touches stay blocked until the exit ends, then the view is GONE and
     * onGuiderDismiss fires.
     */
    public void dismiss(){
        mDismissing = true;
        if(dismissAnim!=0){
            Animation exitAnim = AnimationUtils.loadAnimation(getContext(), dismissAnim);
            if(exitAnim!=null){
                exitAnim.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(GONE);
                        if(onGuideListener!=null){
                            onGuideListener.onGuiderDismiss();
                        }
                        mDismissing=false;
                    }
                });
                startAnimation(exitAnim);
            }else{
                setVisibility(GONE);
                if(onGuideListener!=null){
                    onGuideListener.onGuiderDismiss();
                }
                mDismissing=false;
            }
        }else {
            setVisibility(GONE);
            if(onGuideListener!=null){
                onGuideListener.onGuiderDismiss();
            }
            mDismissing=false;
        }
    }

    /**
     * Returning true consumes a down press that hit no Indicator.
     */
    public interface OnGuiderClickListener{
        boolean onGuiderClick();
    }

    public interface OnGuideListener{
        void onGuiderDismiss();
        void onGuiderShow();
    }
}
