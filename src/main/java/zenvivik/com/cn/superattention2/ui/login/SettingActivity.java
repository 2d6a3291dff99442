/*
 * Password change screen. It checks the old password and the new password with its confirmation,
 * then calls changePwd with the uid saved at login and the current millisecond timestamp. A 200
 * reply switches the binding's isSuccess flag, and every other outcome shows a message in the
 * fading info overlay. setIsRequest is on while the call is pending and is cleared first in both
 * callbacks. Each eye button flips only the password variation bit of its field.
 */
package zenvivik.com.cn.superattention2.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.bean.ApiResponse;
import zenvivik.com.cn.superattention2.databinding.SettingView;
import zenvivik.com.cn.superattention2.engine.ApiCenter;
import zenvivik.com.cn.superattention2.engine.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置界面
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private SettingView mView;
    private ApiService mApiService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding for act_setting; it holds the three password fields, their eye buttons, the
        // overlay and the isRequest/isSuccess flags.
        mView = DataBindingUtil.setContentView(this, R.layout.act_setting);
        mApiService = ApiCenter.getInstance(this).getService(ApiService.class);

        mView.setOnClickListener(this);

        // On wide screens (smallest width 600dp or more), the form is scaled up by a third.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            mView.vgContainer.setScaleX(1.33f);
            mView.vgContainer.setScaleY(1.33f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnPwdEye:
                int pwdInputType = mView.etPwd.getInputType();
                boolean pwdEyeActivated = mView.btnPwdEye.isActivated();

                // XOR flips the password variation bit, so repeated taps alternate between masked
                // and plain text.
                mView.etPwd.setInputType(pwdInputType ^ InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mView.btnPwdEye.setActivated(!pwdEyeActivated);
                // After the input type changes, the cursor is placed at the end of the text.
                mView.etPwd.setSelection(mView.etPwd.getText().length());
                break;
            case R.id.btnNewPwdEye:
                int newPwdInputType = mView.etNewPwd.getInputType();
                boolean newPwdEyeActivated = mView.btnNewPwdEye.isActivated();

                mView.etNewPwd.setInputType(newPwdInputType ^ InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mView.btnNewPwdEye.setActivated(!newPwdEyeActivated);
                mView.etNewPwd.setSelection(mView.etNewPwd.getText().length());
                break;
            case R.id.btnRePwdEye:
                int rePwdInputType = mView.etRePwd.getInputType();
                boolean rePwdEyeActivated = mView.btnRePwdEye.isActivated();

                mView.etRePwd.setInputType(rePwdInputType ^ InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mView.btnRePwdEye.setActivated(!rePwdEyeActivated);
                mView.etRePwd.setSelection(mView.etRePwd.getText().length());
                break;
            case R.id.btnSubmit:
                resetPwd();
                break;
            case R.id.vgInfo:
                hideInfo();
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        String oldPwd = mView.etPwd.getText().toString();
        String newPwd = mView.etNewPwd.getText().toString();
        String rePwd = mView.etRePwd.getText().toString();

        // Both passwords must be 4 to 16 letters, digits or underscores. The confirmation is only
        // compared for equality, so it passes exactly when it equals a valid new password.
        if (!oldPwd.matches("^\\w{4,16}$")) {
            showInfo("旧密码输入不正确，请重新输入");
            return;
        }
        if (!newPwd.matches("^\\w{4,16}$")) {
            showInfo("新密码输入不正确，请重新输入");
            return;
        }
        if (!newPwd.equals(rePwd)) {
            showInfo("两次密码输入不一致，请重新输入");
            return;
        }

        long timeStamp = System.currentTimeMillis();
        // uid is the string LoginActivity stores after a successful login or register.
        String uid = SPUtils.getInstance().getString("uid");

        mView.setIsRequest(true);
        mApiService.changePwd(timeStamp, uid, oldPwd, newPwd)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                        // The busy state is cleared before the reply is examined, so every branch
                        // below leaves the form usable.
                        mView.setIsRequest(false);
                        ApiResponse body = response.body();
                        if (response.isSuccessful()) {
                            if (body != null) {
                                if (body.code == 200) {
                                    // On success only the binding flag changes; the screen stays
                                    // open until the user goes back.
                                    mView.setIsSuccess(true);
                                } else {
                                    showInfo(body.msg);
                                }
                            } else {
                                showInfo("操作失败，请重试");
                            }
                        } else {
                            showInfo("操作失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                        mView.setIsRequest(false);
                        showInfo("操作失败，请重试");
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tapping space that no child view consumed hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideSoftInput(this);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示提示信息
     */
    public void showInfo(String info) {
        mView.tvInfo.setText(info);
        mView.vgInfo.setVisibility(View.VISIBLE);
        // Clearing the listener keeps an unfinished hideInfo from setting the overlay GONE after
        // it has been shown again.
        mView.vgInfo.animate()
                .alpha(1)
                .setDuration(300)
                .setListener(null)
                .start();
    }

    /**
     * 隐藏提示信息
     */
    private void hideInfo() {
        mView.vgInfo.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The overlay is hidden only when the fade ends, so it stops taking clicks
                        // once it is invisible.
                        mView.vgInfo.setVisibility(View.GONE);
                    }
                })
                .start();
    }
}
