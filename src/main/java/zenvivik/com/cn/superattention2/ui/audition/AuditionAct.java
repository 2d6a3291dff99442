/*
 * Menu screen for the listening trainings: each button opens the wrong-word, omission or
 * anti-interference activity. It also keeps the inherited sound checkbox in step with SoundEvents
 * on the bus.
 */
package zenvivik.com.cn.superattention2.ui.audition;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.squareup.otto.Subscribe;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.event.SoundEvent;
import zenvivik.com.cn.superattention2.ui.base.BaseActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * 注意力训练-听觉训练管理界面
 */
public class AuditionAct extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handler for the three training buttons, wired through the layout; other ids do nothing.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_mistaken:
                AppUtils.startActivity(this, MistakenActivity.class);
                break;
            case R.id.btn_omission:
                AppUtils.startActivity(this, OmissionActivity.class);
                break;
            case R.id.btn_antijam:
                AppUtils.startActivity(this, AntijamActivity.class);
                break;
        }
    }

    /**
     * Receives the SoundEvent a training activity posts on destroy, restoring the checkbox to the
     * state it had before the training forced it on.
     */
    @Subscribe
    public void onSoundEvent(SoundEvent event) {
        cb_sound.setChecked(event.soundState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_audition;
    }
}
