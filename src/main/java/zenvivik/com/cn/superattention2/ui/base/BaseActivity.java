/*
 * Base for the game screens. It makes the window full-screen and keeps the screen on, inflates the
 * subclass layout into a shared root FrameLayout, and wires the top bar: the setting button opens
 * SettingActivity, the guide button toggles a lazily created GuidePopupWindow, and a sound
 * checkbox switches App.musicState. The activity registers on App's bus in onCreate and
 * unregisters in onDestroy. Music is controlled by posting MusicEvent codes: 2 when sound is
 * muted, the app leaves the foreground or the guide appears, and 4 when playback should resume.
 * While the guide popup is showing, it receives all touch events.
 */
package zenvivik.com.cn.superattention2.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.MusicEvent;
import zenvivik.com.cn.superattention2.ui.login.SettingActivity;
import zenvivik.com.cn.superattention2.ui.main.GuidePopupWindow;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

/**
 * 游戏Activity的父类，封装了一些通用的数量设置，例如：顶部设置条，侧边指导条，背景音乐控制、后退
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected GuidePopupWindow guidePopupWindow;

    // 顶部设置按钮和指导按钮
    protected View btnSetting, btn_guide;

    protected CheckBox cb_sound;
    protected FrameLayout root;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // destroyed activity.
        App.getBus().register(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_base);
        root = (FrameLayout) findViewById(R.id.root);
        root.setKeepScreenOn(true);
        // 将子类的布局直接解析到 R.id.root 中
        getLayoutInflater().inflate(getLayoutRes(), root);

        // 获取顶部设置图标 setting 的 View 实例，给它注册点击事件，跳转到 SettingActivity
        btnSetting = findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(SettingActivity.class);
            }
        });

        // 获取指导图标 guide 的 View 实例，给它注册点击事件，弹出指导图片
        btn_guide = findViewById(R.id.btn_guide);
        btn_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a popup created here gets the listener that pauses music when it shows and
                // resumes it when it is dismissed.
                if (guidePopupWindow == null) {
                    guidePopupWindow = new GuidePopupWindow(BaseActivity.this, root);
                    guidePopupWindow.setOnGuidePopListener(new MyOnGuidePopListener());
                }

                if (!guidePopupWindow.isShowing()) {
                    guidePopupWindow.showPop();
                } else {
                    guidePopupWindow.dismissPop();
                }
            }
        });

        cb_sound = (CheckBox) findViewById(R.id.cb_sound);
        // 根据传入的布尔值 切换 MusicState
        cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means muted: state PAUSE with event 2; unchecked sets PLAYING with event
                // 4.
                App.musicState = isChecked ? MusicHelper.MediaState.PAUSE : MusicHelper.MediaState.PLAYING;
                App.getBus().post(new MusicEvent(isChecked ?
                        MusicEvent.PAUSE : MusicEvent.RESTART));
            }
        });
    }

    /**
     * 指导弹窗显示时，触摸事件交由指导弹窗处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is visible, its result is returned and normal dispatch is skipped, so
        // views underneath receive no touches.
        if (guidePopupWindow != null && guidePopupWindow.isShowing()) {
            return guidePopupWindow.processTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * 设置背景 根据传入的资源id
     */
    public void setBackground(int resId) {
        root.setBackgroundResource(resId);
    }

    /**
     * 隐藏指导图标 设置为不可见
     */
    public void hideGuideIcon() {
        btn_guide.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏声音设置图标 设置为不可见
     */
    public void hideSoundIcon() {
        cb_sound.setVisibility(View.INVISIBLE);
    }

    /**
     * Written in onDestroy; the check in MyOnGuidePopListener calls Activity.isDestroyed() rather
     * than reading this field.
     */
    private boolean isDestroyed;

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        App.getBus().unregister(this);

        // 调用指导图片的销毁监听
        if (guidePopupWindow != null) {
            guidePopupWindow.onDestroy();
        }
    }

    /**
     * 暂停和恢复
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The pause event is posted here only when a popup exists and the app has gone to the
        // background; onStop covers the other case.
        if (guidePopupWindow != null) {
            guidePopupWindow.onPause();
            // 判断APK是否在前台运行
            if (!AppUtils.AppUtils_.isAppOnForeground(this)) {
                App.getBus().post(new MusicEvent(MusicEvent.PAUSE));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (guidePopupWindow != null) {
            guidePopupWindow.onResume();
        }

        // 根据 App.musicState 设置 cb_sound 的选择状态
        // 例如：正在播放音乐，则 cb_sound checked为 false
        cb_sound.setChecked(App.musicState != MusicHelper.MediaState.PLAYING);
        // Music resumes only if the state is PLAYING and no guide popup is covering the screen, so
        // sound stays off behind the guide.
        if (App.musicState == MusicHelper.MediaState.PLAYING &&
            // 没有指导页，继续播放
            (guidePopupWindow == null || !guidePopupWindow.isShowing())) {
            App.getBus().post(new MusicEvent(MusicEvent.RESTART));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (guidePopupWindow != null) {
            guidePopupWindow.onStop();
        }
        // Posts the pause event whenever the app has left the foreground, whether or not a popup
        // exists.
        if (!AppUtils.AppUtils_.isAppOnForeground(this)) {
            App.getBus().post(new MusicEvent(MusicEvent.PAUSE));
        }
    }

    private void showGuide() {
        if (guidePopupWindow == null) {
            // 若未初始化，则初始化
            guidePopupWindow = new GuidePopupWindow(this, root);
        }
        // 显示指导弹窗
        guidePopupWindow.showPop();
    }

    /**
     * 返回子Activity的布局
     */
    public abstract int getLayoutRes();

    @Override
    public void onBackPressed() {
        // 返回上一个Activity
        super.onBackPressed();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Keeps background music in step with the guide: showing the guide always pauses it, and
     * dismissing it resumes playback only when sound is on and the activity is still alive.
     */
    class MyOnGuidePopListener implements GuidePopupWindow.OnGuidePopListener {
        @Override
        public void onGuidePopDismiss() {
            if (App.musicState == MusicHelper.MediaState.PLAYING && !isDestroyed()) {
                App.getBus().post(new MusicEvent(MusicEvent.RESTART));
            }
        }

        @Override
        public void onGuidePopShow() {
            App.getBus().post(new MusicEvent(MusicEvent.PAUSE));
        }
    }
}
