/*
 * Login and registration screen that shares one layout and switches between the two forms with a
 * radio group. Each form is checked locally, then sent through the ApiService with a millisecond
 * timestamp and the device id. A successful reply stores uid, token and mobile in SPUtils and
 * fires mMainTrigger, which opens MainAct and closes this screen. The busy state (setIsRequest) is
 * set before each request and cleared in every callback path except success, where the screen
 * finishes. The SMS code button runs a 60-second countdown on mHandler, and onDestroy cancels it.
 */
package zenvivik.com.cn.superattention2.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.squareup.otto.Subscribe;

import java.util.Locale;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.ApiResponse;
import zenvivik.com.cn.superattention2.databinding.LoginView;
import zenvivik.com.cn.superattention2.engine.ApiCenter;
import zenvivik.com.cn.superattention2.engine.ApiService;
import zenvivik.com.cn.superattention2.event.FinishEvent;
import zenvivik.com.cn.superattention2.ui.main.MainAct;
import zenvivik.com.cn.superattention2.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录界面
 */
public class LoginActivity extends AppCompatActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Binding for activity_login; it holds both forms, the info overlay and the isLogin/isRequest
     * flags.
     */
    private LoginView mView;
    /**
     * Runs the countdown ticks on the main thread; stopCountDown and onDestroy clear every message
     * it holds.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds left in the SMS countdown; a tick reads it before decrementing it.
     */
    private int mCountNum;//发送验证码倒计时

    /**
     * Network callbacks set this with setValue, and the observer acts only while the activity is
     * started. A reply that arrives in the background therefore navigates when the user returns.
     */
    private MutableLiveData<Object> mMainTrigger = new MutableLiveData<>();// 跳转到主页面的触发器
    private ApiService mApiService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = DataBindingUtil.setContentView(this, R.layout.activity_login);

        // A saved token is only put there by a successful login or register below; here it only
        // chooses which tab opens first.
        String token = SPUtils.getInstance().getString("token");

        mView.setOnClickListener(this);
        // The listener is attached before rg.check, so the initial check also passes through
        // onCheckedChanged and keeps isLogin in step.
        mView.rg.setOnCheckedChangeListener(this);

        boolean needSetting = TextUtils.isEmpty(token);
        mView.setIsLogin(!needSetting);
        mView.rg.check(needSetting ? R.id.cbRegister : R.id.cbLogin);

        mApiService = ApiCenter.getInstance(this).getService(ApiService.class);

        // Registered on the bus so that other screens can post FinishEvent and close this one;
        // unregistered in onDestroy.
        App.getBus().register(this);

        mMainTrigger.observe(this, o -> {
            ActivityUtils.startActivity(MainAct.class);
            LoginActivity.this.finish();
        });

        // On wide screens (smallest width 600dp or more), the whole form is scaled up by a third
        // instead of using a separate layout.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            mView.vgContainer.setScaleX(1.33f);
            mView.vgContainer.setScaleY(1.33f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here, so tapping empty space hides the
        // keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideSoftInput(this);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnForgetPwd:
                navToForgetPwd();
                break;
            case R.id.btnEye:
                int inputType = mView.etLoginPwd.getInputType();
                boolean eyeActivated = mView.btnEye.isActivated();

                // XOR flips only the password variation bit. Each tap alternates between masked
                // and plain text, and the activated state follows for the icon.
                mView.etLoginPwd.setInputType(inputType ^ InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mView.btnEye.setActivated(!eyeActivated);
                break;
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnGetSms:
                getSms();
                break;
            case R.id.btnRegister:
                register();
                break;
            case R.id.vgInfo:
                hideInfo();
                break;
        }
    }

    /**
     * 导航到忘记密码界面
     */
    private void navToForgetPwd() {
        ActivityUtils.startActivity(ForgetPwdActivity.class);
    }

    /**
     * 登录
     */
    private void login() {
        long timeStamp = System.currentTimeMillis();
        String phone = mView.etLoginPhone.getText().toString();
        String password = mView.etLoginPwd.getText().toString();

        // matches() needs the whole string to match, so the phone number must be exactly 11
        // digits. The password must be 4 to 16 letters, digits or underscores.
        if (!phone.matches("^\\d{11}$")) {
            showInfo("手机号码输入不正确，请重新输入");
            return;
        }
        if (!password.matches("^\\w{4,16}$")) {
            showInfo("请输入4-16位有效密码");
            return;
        }

        String deviceId = AppUtils.getDeviceId(this);

        // 执行登录操作
        mView.setIsRequest(true);
        mApiService.login(timeStamp, phone, password, deviceId)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                        ApiResponse body = response.body();
                        // An HTTP error or an empty body clears the busy state and shows a generic
                        // error.
                        if (!response.isSuccessful() || body == null) {
                            mView.setIsRequest(false);
                            showInfo("操作失败，请重试");
                            return;
                        }

                        // 登录成功
                        if (body.code == 200) {
                            // uid is stored as a string so that SettingActivity can read it back
                            // with getString.
                            SPUtils.getInstance().put("uid", body.uid + "");
                            SPUtils.getInstance().put("token", body.token);
                            SPUtils.getInstance().put("mobile", phone);
                            // The busy state stays on because the trigger finishes the activity.
                            mMainTrigger.setValue("");
                        } else if (body.code == 203) {
                            // 发送短信验证码后进入短信校验界面
                            mApiService.sendSms(phone).enqueue(new Callback<ApiResponse>() {
                                @Override
                                public void onResponse(@NonNull Call<ApiResponse> call,
                                                       @NonNull Response<ApiResponse> response) {
                                    mView.setIsRequest(false);
                                    ApiResponse body = response.body();
                                    if (response.isSuccessful() && body != null) {
                                        // For the SMS call, code 0 carries a message to show, and
                                        // any other code opens the SMS check screen.
                                        if (body.code == 0) {
                                            showInfo(body.msg);
                                        } else {
                                            // 进入短信校验界面
                                            navToCheckSms();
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
                        } else {
                            // Any other code clears the busy state and shows the server's message.
                            mView.setIsRequest(false);
                            showInfo(body.msg);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                        mView.setIsRequest(false);
                        showInfo("操作失败，请重试");
                    }
                });
    }

    /**
     * 导航到验证码验证界面
     */
    private void navToCheckSms() {
        Intent intent = new Intent(LoginActivity.this, CheckSmsActivity.class);
        // The number is read again from the login field here, not captured from login().
        intent.putExtra(CheckSmsActivity.EXTRA_MOBILE, mView.etLoginPhone.getText().toString());
        startActivity(intent);
    }

    /**
     * 注册
     */
    private void register() {
        long timeStamp = System.currentTimeMillis();
        String strA = mView.etRegisterPhone.getText().toString();
        String strB = mView.etRegisterPwd.getText().toString();
        String strC = mView.etSms.getText().toString();
        String strD = mView.etSerialNum.getText().toString();

        String deviceId = AppUtils.getDeviceId(this);

        // Fields are checked in this order, and only the first failure is shown. Serial number not
        // empty, phone 11 digits, password 4 to 16 word characters, SMS code 4 to 6 digits.
        if (TextUtils.isEmpty(strD)) {
            showInfo("产品序列号不能为空");
            return;
        }
        if (!strA.matches("^\\d{11}$")) {
            showInfo("手机号码输入不正确，请重新输入");
            return;
        }
        if (!strB.matches("^\\w{4,16}$")) {
            showInfo("请输入4-16位有效密码");
            return;
        }
        if (!strC.matches("^\\d{4,6}$")) {
            showInfo("请输入有效验证码");
            return;
        }

        mView.setIsRequest(true);
        mApiService.register(timeStamp, strA, strB, strC, strD, deviceId)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                        // The busy state is cleared before the result is examined, so it is
                        // already off on the success path too.
                        mView.setIsRequest(false);
                        ApiResponse body = response.body();
                        if (!response.isSuccessful() || body == null) {
                            showInfo("操作失败，请重试");
                            return;
                        }

                        // 注册成功
                        if (body.code == 200) {
                            SPUtils.getInstance().put("uid", body.uid + "");
                            SPUtils.getInstance().put("token", body.token);
                            SPUtils.getInstance().put("mobile", strA);
                            mMainTrigger.setValue("");
                        } else {
                            showInfo(body.msg);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                        mView.setIsRequest(false);
                        showInfo("操作失败，请重试");
                    }
                });
    }

    /**
     * 获取短信验证码
     */
    private void getSms() {
        String phone = mView.etRegisterPhone.getText().toString();
        // matches() covers the whole string even without anchors, so this is the same 11-digit
        // rule as login.
        if (phone.matches("\\d{11}")) {
            mApiService.sendSms(phone).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    ApiResponse body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        showInfo("验证码发送失败，请重试");
                        // A failed send stops the countdown at once and re-enables the button for
                        // a retry.
                        stopCountDown();
                        return;
                    }

                    if (body.code == 0) {
                        showInfo(body.msg);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    showInfo("验证码发送失败，请重试");
                    stopCountDown();
                }
            });
            // This runs right after enqueue, before any callback, so the button is disabled while
            // the request is in flight.
            startCountDown();
        } else {
            showInfo("手机号码不正确，请重新填写");
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        mView.btnGetSms.setEnabled(false);
        // The tick displays the value and then decrements it. It shows 60 down to 0, and when the
        // count reaches -1 it calls stopCountDown, about 60 seconds in all.
        mCountNum = 60;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String count = String.format(Locale.CHINA, "正在发送（%sS）", mCountNum);
                SpannableString span = new SpannableString(count);
                // Index 4 skips the four leading characters, so only the bracketed seconds part
                // takes the colour.
                span.setSpan(new ForegroundColorSpan(0xFF03A3D7), 4, count.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mView.btnGetSms.setText(span);

                mCountNum--;

                if (mCountNum >= 0) {
                    mHandler.postDelayed(this, 1000);
                } else {
                    stopCountDown();
                }
            }
        });
    }

    /**
     * 停止倒计时
     */
    private void stopCountDown() {
        mView.btnGetSms.setEnabled(true);
        mView.btnGetSms.setText("重新发送");
        // Passing null removes every pending tick, which ends the countdown loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mView.setIsLogin(checkedId == R.id.cbLogin);
    }

    /**
     * 显示提示信息
     */
    public void showInfo(String info) {
        // This is public and can be called while a hide is animating. setListener(null) drops the
        // hide listener so it cannot set the overlay GONE after it has been shown again.
        mView.tvInfo.setText(info);
        mView.vgInfo.setVisibility(View.VISIBLE);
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
                        // The overlay is made GONE only after the fade ends, so it stops catching
                        // clicks once it is invisible.
                        mView.vgInfo.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    @Subscribe
    public void onFinishEvent(FinishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick, so none runs against this activity's views after it
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        App.getBus().unregister(this);
    }
}
