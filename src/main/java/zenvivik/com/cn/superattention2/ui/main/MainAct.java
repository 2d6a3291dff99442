/*
 * Home screen that starts the background music service when created and routes taps on its menu
 * items to the test, training and info screens by view id. On the first launch it clicks btn_guide
 * once after a one-second delay and records this in preferences so it does not happen again. The
 * info popup and its two fade animators are built on the first display and reused after that.
 * While the popup is showing, the back key fades it out instead of leaving the screen.
 */
package zenvivik.com.cn.superattention2.ui.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SPUtils;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.listener.SimpleAnimatorListener;
import zenvivik.com.cn.superattention2.service.BackgroundMuiscService;
import zenvivik.com.cn.superattention2.ui.audition.AuditionAct;
import zenvivik.com.cn.superattention2.ui.base.BaseActivity;
import zenvivik.com.cn.superattention2.ui.colligate.ColligateAct;
import zenvivik.com.cn.superattention2.ui.visual.VisualAct;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;

public class MainAct extends BaseActivity {

    private PopupWindow niuYunInfoPop;
    private ObjectAnimator fade_out;
    private ObjectAnimator fade_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.startService(this, BackgroundMuiscService.class);
        checkFirst();
    }


    private void checkFirst() {
        // The preference defaults to true when it is absent, so a fresh install counts as the
        // first run. The flag is written false only inside the delayed task, after the click has
        // fired.
        Boolean first = SPUtils.getInstance().getBoolean("check_first",true);
        if (first){
            root.postDelayed(()->{
                btn_guide.performClick();
                SPUtils.getInstance().put("check_first",false);
            },1000);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_main;
    }


    /**
     * Shared click handler. Ids not listed in the switch do nothing.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.attention_test:// 注意力测试
                AppUtils.startActivity(this, AttentionTestAct.class);
                break;
            case R.id.colligate_train: //综合训练
                AppUtils.startActivity(this, ColligateAct.class);
                break;
            case R.id.visual_train:// 视觉训练
                AppUtils.startActivity(this, VisualAct.class);
                break;
            case R.id.audition_train:// 听觉训练
                AppUtils.startActivity(this, AuditionAct.class);
                break;
            case R.id.niuyun_icon:// 信息弹窗
                showNiuYunInfoPop();
                break;
        }
    }

    public void showNiuYunInfoPop() {
        // The popup, its view and both animators are created together once, so fade_out and
        // fade_in are non-null whenever niuYunInfoPop is.
        if (niuYunInfoPop == null) {
            View view = getLayoutInflater().inflate(R.layout.view_niuyuninfo, null);
            niuYunInfoPop = PopWindowHelper.getFullScreenPop(this, view, false);
            // The fade to zero alpha runs with ObjectAnimator's default duration. Only its end
            // listener dismisses the popup, so the window stays up until the fade finishes.
            fade_out = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            fade_out.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    niuYunInfoPop.dismiss();
                }
            });
            fade_in = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fade_in.setInterpolator(new DecelerateInterpolator());
            fade_in.setDuration(500);
        }
        niuYunInfoPop.showAtLocation(root, Gravity.TOP, 0, 0);
        fade_in.start();
    }

    @Override
    public void onBackPressed() {
        // A first back press closes a visible popup through fade_out. A press after the popup is
        // dismissed takes the normal back path.
        if (niuYunInfoPop != null && niuYunInfoPop.isShowing()) {
            fade_out.start();
        } else {
            super.onBackPressed();
        }
    }

}
