/*
 * Password reset in three steps held in the binding's step value: 0 or unset asks for phone and
 * SMS code, 1 asks for the new password twice, and 2 shows success. The submit button dispatches
 * on that step to checkCode or resetPwd, and a 200 reply from either sets a LiveData trigger whose
 * observer advances the step. Requesting a code starts a 60-second countdown on the code button,
 * driven by the main-thread Handler, stopped early when sending fails and cancelled at destroy.
 * Validation errors and server messages appear in a fading info panel that a tap dismisses.
 */
package zenvivik.com.cn.superattention2.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;

import java.util.Locale;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.bean.ApiResponse;
import zenvivik.com.cn.superattention2.databinding.ForgetPwdView;
import zenvivik.com.cn.superattention2.engine.ApiCenter;
import zenvivik.com.cn.superattention2.engine.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener {

    private ForgetPwdView mView;
    private ApiService mApiService;
    /**
     * Created during construction on the main thread, so its runnables run on the main looper;
     * stopCountDown and onDestroy clear every message on it.
     */
    private Handler mHandler= new Handler();
    /**
     * Seconds still shown on the code button, counted from 60 down to 0.
     */
    private int mCountNum;
    /**
     * Step changes go through these triggers so observers run only while the activity is at least
     * started; a value set while stopped is delivered on return.
     */
    private MutableLiveData<Object> mSetPwdTrigger = new MutableLiveData<>();
    private MutableLiveData<Object> mSuccessTrigger = new MutableLiveData<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = DataBindingUtil.setContentView(this, R.layout.activity_forget_pwd);
        mApiService = ApiCenter.getInstance(this).getService(ApiService.class);
        mView.setOnClickListener(this);

        mSetPwdTrigger.observe(this,o -> navToSetPwd());
        mSuccessTrigger.observe(this,o -> showSuccess());

        if(getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            mView.vgContainer.setScaleX(1.33f);
            mView.vgContainer.setScaleY(1.33f);
        }
    }

    /**
     * Step 2 is the success state, reached only through mSuccessTrigger.
     */
    private void showSuccess() {
        mView.setStep(2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideSoftInput(this);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Step 1 shows the password fields, reached only through mSetPwdTrigger after a 200 from
     * checkCode.
     */
    private void navToSetPwd() {
        mView.setStep(1);
    }


    private void getSms() {
        String phone = mView.etPhone.getText().toString();
        // Needs exactly eleven digits, since matches covers the whole string; on failure nothing
        // is sent and no countdown starts.
        if (!phone.matches("\\d{11}")) {
            showInfo("手机号码不正确，请重新填写");
            return;
        }
        // A failed status, empty body or network error shows a retry prompt and releases the
        // button early; a code-0 reply shows the server's message.
        mApiService.sendSms(phone).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                ApiResponse body = response.body();
                if (response.isSuccessful() && body !=null){
                    if(body.code==0){
                        showInfo(body.msg);
                    }
                }else {
                    showInfo("验证码发送失败，请重试");
                    stopCountDown();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                showInfo("验证码发送失败，请重试");
                stopCountDown();
            }
        });

        // Runs right after enqueueing, so the button is disabled at once and a failure callback,
        // which comes later on the main thread, can still stop it.
        startCountDown();
    }

    /**
     * Clearing the listener keeps a hide listener from an earlier hideInfo from setting the panel
     * GONE when this fade-in ends.
     */
    private void showInfo(String info) {
        mView.tvInfo.setText(info);
        mView.vgInfo.setVisibility(View.VISIBLE);
        mView.vgInfo.animate().alpha(1.0f).setDuration(300).setListener(null).start();
    }

    private void hideInfo() {
        mView.vgInfo.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is applied only once the fade-out has finished.
                mView.vgInfo.setVisibility(View.GONE);
            }
        }).start();
    }

    private void checkCode() {
        long timeStamp = System.currentTimeMillis();
        String phone = mView.etPhone.getText().toString();
        String sms = mView.etSms.getText().toString();
        if (!phone.matches("^\\d{11}$")) {
            showInfo("手机号码输入不正确，请重新输入");
            return;
        }
        // Accepts 4 to 6 digits only: 12345 passes, 123 is rejected before any request.
        if (!sms.matches("^\\d{4,6}$")) {
            showInfo("请输入有效验证码");
            return;
        }

        // Every reply clears the request flag; only code 200 fires mSetPwdTrigger, otherwise the
        // server message or a generic retry prompt is shown.
        mApiService.checkCode(timeStamp,phone, sms).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                mView.setIsRequest(false);
                ApiResponse body = response.body();
                if (response.isSuccessful()) {
                    if (body != null) {
                        if (body.code == 200) {
                            mSetPwdTrigger.setValue("");
                        } else{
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
        // Set after enqueue, yet still before any callback, because Retrofit posts them to the
        // main thread that is running this method.
        mView.setIsRequest(true);
    }

    private void startCountDown() {
        mView.btnGetSms.setEnabled(false);
        mCountNum = 60;
        // The first run is immediate and shows 60; each tick decrements and reschedules after 1000
        // ms while the count is still 0 or more. So 60 through 0 are shown, about 60 seconds,
        // before the count reaches -1 and stopCountDown re-enables the button.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = String.format(Locale.CHINA, "正在发送（%sS）", mCountNum);
                SpannableString spannableString = new SpannableString(text);
                // Colours from index 4 to the end, i.e. the bracketed count after the
                // four-character prefix.
                spannableString.setSpan(new ForegroundColorSpan(0xFF03A3D7),4,text.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mView.btnGetSms.setText(spannableString);
                mCountNum--;
                if (mCountNum >= 0) {
                    mHandler.postDelayed(this, 1000);
                } else {
                    stopCountDown();
                }
            }
        });
    }

    private void stopCountDown() {
        mView.btnGetSms.setEnabled(true);
        mView.btnGetSms.setText("重新发送");
        // A null token removes all callbacks and messages, including the pending countdown tick,
        // so the text set above is not overwritten.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnGetSms:
                getSms();
                break;
            case R.id.btnSubmit:
                // A step that was never set counts as 0, so the first submit verifies the code.
                if(mView.getStep()== null || mView.getStep() == 0) {
                    checkCode();
                }else {
                    resetPwd();
                }
                break;
            case R.id.btnPwdEye:
                int inputType = mView.etPwd.getInputType();
                boolean isActivated = mView.btnPwdEye.isActivated();
                // XOR flips only the password variation bit, so a masked text field becomes plain
                // text and back; the eye button's activated state tracks which one is showing.
                mView.etPwd.setInputType(inputType ^ InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mView.btnPwdEye.setActivated(!isActivated);
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                mView.etPwd.setSelection(mView.etPwd.getText().length());
                break;
            case R.id.btnRePwdEye:
                int rePwdInputType = mView.etRePwd.getInputType();
                boolean rePwdEyeActivated = mView.btnRePwdEye.isActivated();
                // Same toggle for the confirmation field, with its own eye button state.
                mView.etRePwd.setInputType(rePwdInputType ^ InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mView.btnRePwdEye.setActivated(!rePwdEyeActivated);
                mView.etRePwd.setSelection(mView.etRePwd.getText().length());
                break;
            case R.id.vgInfo:
                hideInfo();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick, so none runs against this activity's views after it
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void resetPwd() {
        long timeStamp = System.currentTimeMillis();
        String phone = mView.etPhone.getText().toString();
        String password = mView.etPwd.getText().toString();
        String rePassword = mView.etRePwd.getText().toString();
        if (!phone.matches("^\\d{11}$")) {
            showInfo("手机号码输入不正确，请重新输入");
            return;
        }
        // Equality is checked before format, so a mismatch is reported first even when both
        // entries are invalid.
        if (!password.equals(rePassword)){
            showInfo("两次输入密码不一致，请重新输入");
            return;
        }
        // 4 to 16 word characters (letters, digits, underscore): abcd passes, abc or "pass word"
        // fail.
        if (!password.matches("^\\w{4,16}$")) {
            showInfo("密码输入不正确，请重新输入");
            return;
        }

        // Same reply handling as checkCode, but a 200 fires mSuccessTrigger to show step 2; the
        // phone is re-read from the field used in step 0.
        mApiService.resetPwd(timeStamp,phone, password).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                mView.setIsRequest(false);
                ApiResponse body = response.body();
                if (response.isSuccessful()) {
                    if (body != null) {
                        if (body.code == 200) {
                            mSuccessTrigger.setValue("");
                        } else{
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
        // As in checkCode, the callbacks cannot run before this line, so the flag is always raised
        // before a reply clears it.
        mView.setIsRequest(true);
    }
}
