/*
 * Splash screen that decides whether the stored account can skip the login screen. It reads the
 * saved uid and token, signs an auto-login request, and opens MainAct only on a successful HTTP
 * response whose body code is 200. Every other outcome, including having no saved uid, opens
 * LoginActivity. Both routes are delayed so the splash stays up about 1500 ms from onCreate. They
 * fire through LiveData observed on this activity, so starting the next screen and finishing this
 * one only run while the activity is at least started.
 */
package zenvivik.com.cn.superattention2.ui.main;

import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.bean.ApiResponse;
import zenvivik.com.cn.superattention2.engine.ApiCenter;
import zenvivik.com.cn.superattention2.engine.ApiService;
import zenvivik.com.cn.superattention2.ui.login.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private ApiService mApiService;
    private long mStartTime;
    private Handler mHandler;
    private MutableLiveData<Object> mLoginTrigger;
    private MutableLiveData<Object> mMainTrigger;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mLoginTrigger = new MutableLiveData<>();
        mLoginTrigger.observe(this, object -> {
            ActivityUtils.startActivity(LoginActivity.class);
            finish();
        });
        mMainTrigger = new MutableLiveData<>();
        mMainTrigger.observe(this, object -> {
            ActivityUtils.startActivity(MainAct.class);
            finish();
        });
        mApiService = ApiCenter.getInstance(this).getService(ApiService.class);
        // calculateDelay measures from uptime rather than wall-clock time, so changes to the clock
        // do not alter the minimum splash time.
        mStartTime = SystemClock.uptimeMillis();
        mHandler = new Handler();
        autoLogin();
    }

    private void autoLogin() {
        String uid = SPUtils.getInstance().getString("uid");
        long currentTimestamp = System.currentTimeMillis();
        String token = SPUtils.getInstance().getString("token");
        String timestampStr = String.valueOf(currentTimestamp);
        // Only the last four digits of the millisecond timestamp go into the signature. For
        // example, a timestamp string ending in 5678 signs token + "5678", hashed to lowercase hex
        // MD5. The full timestamp is sent with the request alongside that sign.
        String last4 = timestampStr.substring(timestampStr.length() - 4, timestampStr.length());
        String signStr = token + last4;
        String sign = EncryptUtils.encryptMD5ToString(signStr).toLowerCase();
        Log.i("test", "timestamp=" + currentTimestamp);
        // An empty uid skips the network call and goes straight to login, still waiting out the
        // splash delay.
        if (TextUtils.isEmpty(uid)) {
            navToLogin();
        } else {
            mApiService.autoLogin(currentTimestamp, sign, uid).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    ApiResponse apiResponse = response.body();
                    // A non-2xx status, a null body or any code other than 200 all lead to login.
                    if (response.isSuccessful()) {
                        if (apiResponse != null && apiResponse.code == 200) {
                            navToMain();
                        } else {
                            navToLogin();
                        }
                    } else {
                        navToLogin();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    navToLogin();
                }
            });
        }
    }

    private void navToLogin() {
        long delay = calculateDelay();
        mHandler.postDelayed(() -> mLoginTrigger.setValue(""), delay);
    }

    private void navToMain() {
        long delay = calculateDelay();
        mHandler.postDelayed(() -> mMainTrigger.setValue(""), delay);
    }

    private long calculateDelay() {
        // Returns the remaining splash time, clamped to 0..1500. With 400 ms elapsed it gives
        // 1100. With 2000 ms elapsed it gives max(0, -500) = 0, so navigation is posted at once.
        return Math.min(1500, Math.max(0, 1500 - (SystemClock.uptimeMillis() - mStartTime)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending navigation posts so a destroyed splash never sets a trigger afterwards.
        mHandler.removeCallbacksAndMessages(null);
    }
}
