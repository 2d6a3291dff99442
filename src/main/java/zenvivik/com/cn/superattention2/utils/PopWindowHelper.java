/*
 * Builds the game's popup windows: an instructions alert, a level picker, a statistics list, and
 * timed success and failure animations. The get methods only build a window and leave showing it
 * to the caller; most of these windows are screen-sized. Their buttons dismiss the window before
 * invoking the caller's listener. The show methods inflate a layout, start its ObjectAnimators and
 * show the window over the given root view. They then play a sound from App's shared SoundPlayer
 * and post a delayed dismiss on a Handler of the calling thread, returning the window through a
 * SoftReference.
 */
package zenvivik.com.cn.superattention2.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

import java.lang.ref.SoftReference;
import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.StatisticsAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.listener.SimpleAnimatorListener;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;

public class PopWindowHelper {
    /**
     * The window is as large as the screen and is created non-focusable; the start button
     * dismisses it before calling popBean.onStartListener, which may be null.
     */
    public static PopupWindow getAlertPop(final Context context, final AlertPopBean popBean) {
        int height = AppUtils.ScreenUtils.getScreenHeight(context);
        int width = AppUtils.ScreenUtils.getScreenWidth(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.view_alert_pop, null);

        TextView tvContent = contentView.findViewById(R.id.tv_alert_text);
        TextView tvTitle = contentView.findViewById(R.id.tv_alert_title);
        tvTitle.setTypeface(App.typeface);
        tvTitle.setText("训练说明");
        tvContent.setTypeface(App.typeface);
        tvContent.setText(popBean.content);

        View ll_content = contentView.findViewById(R.id.ll_alert_content);
        ll_content.setBackgroundColor(popBean.bgColor);

        View btnStart = contentView.findViewById(R.id.btn_alert_start);
        btnStart.setBackgroundResource(popBean.btnRes);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                width, height, false);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(popBean.onStartListener != null){
                    popBean.onStartListener.onStart();
                }
            }
        });
        return popupWindow;
    }
    /**
     * Only the low button is always wired. A levelCount of 0 gives one button, 1 adds middle, and
     * 2 or more adds high as well. Each wired button's background is cast to GradientDrawable and
     * recolored with color, and the window is created focusable.
     */
    public static PopupWindow getLevelPop(final Context context,int levelCount, OnLevelSelectedListener listener, int color) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout inflate = (LinearLayout) inflater.inflate(R.layout.view_level_pop, null);
        final ViewGroup ll_level = inflate.findViewById(R.id.ll_level);

        final PopupWindow popupWindow = getFullScreenPop(context,inflate, true);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    // The level passed on is the clicked button's index among ll_level's children,
                    // so the number depends on the buttons' order in the layout.
                    listener.onLevelSelected(ll_level.indexOfChild(v));
                }
            }
        };

        View btnLow = inflate.findViewById(R.id.btn_level_low);
        GradientDrawable background0 = (GradientDrawable) btnLow.getBackground();
        background0.setColor(color);
        btnLow.setOnClickListener(onClickListener);

        if(levelCount > 0) {
            View btnMiddle = inflate.findViewById(R.id.btn_level_middle);
            GradientDrawable background1 = (GradientDrawable) btnMiddle.getBackground();
            background1.setColor(color);
            btnMiddle.setOnClickListener(onClickListener);
            btnMiddle.setVisibility(View.VISIBLE);
        }

        if(levelCount > 1) {
            View btnHigh = inflate.findViewById(R.id.btn_level_high);
            GradientDrawable background2 = (GradientDrawable) btnHigh.getBackground();
            background2.setColor(color);
            btnHigh.setOnClickListener(onClickListener);
            btnHigh.setVisibility(View.VISIBLE);
        }

        return popupWindow;
    }

    /**
     * Measures the content with UNSPECIFIED specs in both directions, so the window takes the
     * view's natural size instead of a size imposed by a parent.
     */
    public static PopupWindow getPop(View contentView){
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        PopupWindow popupWindow = new PopupWindow(contentView,
                contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        return popupWindow;
    }

    public static PopupWindow getFullScreenPop(Context context,View contentView, boolean focusable){
        PopupWindow popupWindow = new PopupWindow(contentView,
                AppUtils.ScreenUtils.getScreenWidth(context), AppUtils.ScreenUtils.getScreenHeight(context), focusable);
        return popupWindow;
    }

    /**
     * Runs a 2-second scale of iv_real_smart from 0.3 up to 1.3, ending at 1.2, fades bg to 0.1
     * alpha and scatters the stars. It then shows a focusable window 10 px larger than the screen
     * each way and plays SUCCESS. onDismissListener fires when the 2500 ms delayed dismiss runs,
     * or earlier if the window is dismissed another way.
     */
    public static SoftReference<PopupWindow> showSuccessPop(View rootView, Context context, PopupWindow.OnDismissListener onDismissListener){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.view_success_pop, null);
        View ivRealSmart = contentView.findViewById(R.id.iv_real_smart);
        View bg = contentView.findViewById(R.id.bg);
        RelativeLayout ll_Stars = contentView.findViewById(R.id.rl_stars);
        Random random = new Random();

        int screenHeight = AppUtils.ScreenUtils.getScreenHeight(context);

        ObjectAnimator ocScaleX = ObjectAnimator.ofFloat(ivRealSmart, "scaleX", 0.30f, 1.3f,1.2f,1.25f,1.2f);
        ocScaleX.setDuration(2000);
        ocScaleX.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator ocScaleY = ObjectAnimator.ofFloat(ivRealSmart, "scaleY", 0.30f, 1.3f,1.2f,1.25f,1.2f);
        ocScaleY.setDuration(2000);
        ocScaleY.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator ocBg = ObjectAnimator.ofFloat(bg, "alpha", 0, 0.1f);
        ocBg.setDuration(700);
        ocBg.setInterpolator(new DecelerateInterpolator());
        ocBg.start();

        ocScaleY.start();
        ocScaleX.start();

        // scatter the stars outward while fading them out
        for(int i = 1; i<= ll_Stars.getChildCount(); i++){
            // Angles step by 135 divided by one less than the star count, using integer division,
            // plus 30 degrees. With 4 stars the step is 45, and i = 1..4 gives 75, 120, 165 and
            // 210 degrees.
            double angle = (135/(ll_Stars.getChildCount() - 1))*i + 30;
            // The distance is half the screen height along that angle; positive y moves a star
            // down, so the 210-degree star moves up.
            double y =  Math.sin(Math.toRadians(angle)) * screenHeight / 2.0;
            double x = Math.cos(Math.toRadians(angle)) * screenHeight / 2.0 - random.nextInt(100);
            // Even-numbered stars are mirrored horizontally so the spread covers both sides; x has
            // also lost a random 0–99 px, so the pattern differs on each run.
            if(i%2 == 0){
                x = -x;
            }

            ObjectAnimator ocMoveX = ObjectAnimator.ofFloat(ll_Stars.getChildAt(i - 1), "translationX", 0, (float) x);
            ObjectAnimator ocMoveY = ObjectAnimator.ofFloat(ll_Stars.getChildAt(i - 1), "translationY", 0, (float) y);
            ObjectAnimator ocAlpha = ObjectAnimator.ofFloat(ll_Stars.getChildAt(i - 1), "alpha", 1, 0f);

            // The fade lasts 1500–1999 ms, so a star can still be faintly visible after its 1500
            // ms move ends.
            ocAlpha.setDuration(random.nextInt(500) + 1500);
            ocAlpha.setInterpolator(new AccelerateInterpolator());

            ocMoveY.setDuration(1500);
            ocMoveY.setInterpolator(new DecelerateInterpolator());

            ocMoveX.setDuration(1500);
            ocMoveX.setInterpolator(new DecelerateInterpolator());

            ocAlpha.start();
            ocMoveX.start();
            ocMoveY.start();
        }

        PopupWindow popupWindow=new PopupWindow(context);
        popupWindow.setWidth(AppUtils.ScreenUtils.getScreenWidth(context)+10);
        popupWindow.setHeight(AppUtils.ScreenUtils.getScreenHeight(context)+10);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
        popupWindow.setOnDismissListener(onDismissListener);
        // The window is shown at the origin of the root view's window. The Handler below is
        // created on the calling thread, which therefore needs a Looper.
        popupWindow.showAtLocation(rootView, Gravity.LEFT|Gravity.TOP, 0, 0);

        App.getSoundPlayer().play(SoundPlayer.SUCCESS);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 2500);

        return new SoftReference<>(popupWindow);
    }

    /**
     * When shape is not -1, it replaces the background of iv_time_over and nudges that view 5.5 dp
     * right and 10 dp down. The two-argument overload passes -1 to keep the layout's own image.
     */
    public static SoftReference<PopupWindow> showFailPop(View rootView, Context context, int shape){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.view_fail_pop, null);
        View iv_egg = contentView.findViewById(R.id.iv_egg);
        ImageView iv_timeOver = contentView.findViewById(R.id.iv_time_over);
        if(shape != -1){
            iv_timeOver.setBackgroundResource(shape);
            iv_timeOver.setTranslationX(SizeUtils.dp2px(5.5f));
            iv_timeOver.setTranslationY(SizeUtils.dp2px(10));
        }
        View bg = contentView.findViewById(R.id.bg);
        PopupWindow popupWindow=new PopupWindow(context);
        int height = AppUtils.ScreenUtils.getScreenHeight(context);
        popupWindow.setWidth(AppUtils.ScreenUtils.getScreenWidth(context));
        popupWindow.setHeight(height);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
        popupWindow.setContentView(contentView);

        // The drop distance is half the screen height, using integer division, minus 1.4% of it.
        // For a 2000 px screen that is 1000 − 28 = 972 px; the egg then overshoots by 25 dp and
        // settles 25 dp above that point.
        double d = height / 2 - height * 0.014;
        ObjectAnimator ocegg = ObjectAnimator.ofFloat(iv_egg, "translationY", 0, (int) d,
                (int) d + AppUtils.DensityUtils.dp2px(context, 25), (int) d - AppUtils.DensityUtils.dp2px(context, 25));
        ObjectAnimator ocTimeOverScaleX = ObjectAnimator.ofFloat(iv_timeOver, "scaleX", 0.8f,1.05f,1f);
        ObjectAnimator ocBg = ObjectAnimator.ofFloat(bg, "alpha", 0, 0.1f);

        ocegg.setInterpolator(new AccelerateInterpolator());
        ocegg.setDuration(700);
        ocBg.setDuration(700);
        ocBg.setInterpolator(new DecelerateInterpolator());
        ocTimeOverScaleX.setDuration(400);
        ocTimeOverScaleX.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator ocTimeOverScaleY = ObjectAnimator.ofFloat(iv_timeOver, "scaleY", 0.8f,1.05f,1f);
        ocTimeOverScaleY.setDuration(400);
        ocTimeOverScaleY.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator ocEggScaleX = ObjectAnimator.ofFloat(iv_egg, "scaleX", 1.15f,0.3f);
        ocEggScaleX.setDuration(100);
        ocEggScaleX.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator ocEggScaleY = ObjectAnimator.ofFloat(iv_egg, "scaleY", 1.15f,0.3f);
        ocEggScaleY.setDuration(100);
        ocEggScaleY.setInterpolator(new AccelerateInterpolator());

        // One Handler serves both the 200 ms follow-up and the 2000 ms dismiss. The sequence is a
        // 700 ms egg drop and a 200 ms pause, then a 400 ms time-over pop with a 100 ms egg squash
        // from 1.15 to 0.3. The sequence ends at about 1300 ms, before the dismiss.
        final Handler handler = new Handler();
        ocegg.addListener(new SimpleAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ocTimeOverScaleX.start();
                        ocTimeOverScaleY.start();
                        ocEggScaleX.start();
                        ocEggScaleY.start();
                    }
                }, 200);
            }
        });

        ocBg.start();
        ocegg.start();
        popupWindow.showAtLocation(rootView, Gravity.TOP, -5, 0);
        // FAIL holds the sample id assigned by SoundPlayer.loadSound, so the sounds must be loaded
        // before this popup appears.
        App.getSoundPlayer().play(SoundPlayer.FAIL);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 2000);

        return new SoftReference<>(popupWindow);
    }

    public static SoftReference<PopupWindow> showFailPop(View rootView, Context context){
        return showFailPop(rootView,context, -1);
    }

    /**
     * Builds a full-screen focusable window around a new StatisticsListView tinted with color; its
     * tv_start view dismisses the window and then calls onStartListener.
     */
    public static PopupWindow getStatisticsPop(Activity context, int color, OnStartListener onStartListener){
        StatisticsListView statisticsListView = new StatisticsListView(context);
        statisticsListView.setBgColor(color);
        statisticsListView.setAdapter(new StatisticsAdapter(null));
        PopupWindow popupWindow = getFullScreenPop(context, statisticsListView,true);
        statisticsListView.tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onStartListener.onStart();
            }
        });

        return popupWindow;
    }

}
