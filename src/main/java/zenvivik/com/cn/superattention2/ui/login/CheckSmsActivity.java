/*
 * Second step of a code login: shows the masked number the SMS went to, checks the typed code
 * locally, then sends phone, code and device id to the login API. A 200 reply saves uid, token and
 * mobile to the default preferences, posts a FinishEvent, opens MainAct and closes this screen.
 * Other replies appear in a fading info panel, which a tap on it hides. The binding's isRequest
 * flag is raised before the call and lowered on the failure paths.
 */
package zenvivik.com.cn.superattention2.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.ApiResponse;
import zenvivik.com.cn.superattention2.databinding.CheckSmsView;
import zenvivik.com.cn.superattention2.engine.ApiCenter;
import zenvivik.com.cn.superattention2.engine.ApiService;
import zenvivik.com.cn.superattention2.event.FinishEvent;
import zenvivik.com.cn.superattention2.ui.main.MainAct;
import zenvivik.com.cn.superattention2.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckSmsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent key for the full mobile number; onCreate slices it for display, so the extra must be
     * present.
     */
    public static final String EXTRA_MOBILE = "extra_mobile";
    private CheckSmsView mView;
    private ApiService mApiService;
    private String phone;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = DataBindingUtil.setContentView(this,R.layout.act_check_sms);
        mView.setOnClickListener(this);
        mApiService = ApiCenter.getInstance(this).getService(ApiService.class);
        phone = getIntent().getStringExtra(EXTRA_MOBILE);
        // Keeps the first three and last four characters, e.g. 12345678901 becomes 123****8901.
        String tel = phone.substring(0,3)+"****"+phone.substring(phone.length()-4,phone.length());
        String text = "已向"+tel+"发送短信验证码";
        mView.tvSmsInfo.setText(text);

        // On devices whose smallest width is at least 600dp, the whole form container is scaled up
        // by a third.
        if(getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            mView.vgContainer.setScaleX(1.33f);
            mView.vgContainer.setScaleY(1.33f);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSubmit:
                checkSms();
                break;
            case R.id.vgInfo:
                hideInfo();
                break;
        }
    }

    private void checkSms() {
        String sms = mView.etSms.getText().toString();

        // Accepts only 4 to 6 digits: 1234 and 123456 pass, while 123 or 12a4 show a prompt and
        // send nothing.
        if (!sms.matches("^\\d{4,6}$")) {
            showInfo("请输入有效验证码");
            return;
        }
        // Marks a request in flight for the bound layout; the failure branches below clear it
        // again.
        mView.setIsRequest(true);
        final String deviceId = AppUtils.getDeviceId(this);
        // Retrofit on Android delivers these callbacks on the main thread, so they may touch views
        // and the activity directly.
        mApiService.codeLogin(phone, sms, deviceId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                ApiResponse body = response.body();
                if (response.isSuccessful()) {
                    if (body != null) {
                        if (body.code == 200) {
                            // uid is turned into a string, so all three session values go into the
                            // default preference file as strings.
                            SPUtils.getInstance().put("uid", body.uid + "");
                            SPUtils.getInstance().put("token", body.token);
                            SPUtils.getInstance().put("mobile", phone);
                            // The FinishEvent is posted on the app bus before MainAct is started
                            // and this activity finishes.
                            App.getBus().post(new FinishEvent());
                            ActivityUtils.startActivity(MainAct.class);
                            finish();
                        } else if(body.code ==402){
                            mView.setIsRequest(false);
                            mView.tvError.setVisibility(View.VISIBLE);
                        }else {
                            mView.setIsRequest(false);
                            showInfo(body.msg);
                        }
                    } else {
                        mView.setIsRequest(false);
                        showInfo("操作失败，请重试");
                    }
                } else {
                    mView.setIsRequest(false);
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
        // Only touches that no child view consumed reach here; on press they hide the soft
        // keyboard.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideSoftInput(this);
        }
        return super.onTouchEvent(event);
    }
    public void showInfo(String info) {
        mView.tvInfo.setText(info);
        mView.vgInfo.setVisibility(View.VISIBLE);
        // The view has one shared animator, so a hide listener left from hideInfo would set the
        // panel GONE when this fade-in ends; clearing it prevents that.
        mView.vgInfo.animate().alpha(1.0f).setDuration(300).setListener(null).start();
    }

    private void hideInfo() {
        mView.vgInfo.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel becomes GONE only after the fade finishes, so it stays laid out while
                // fading.
                mView.vgInfo.setVisibility(View.GONE);
            }
        }).start();
    }
}
