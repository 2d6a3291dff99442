package zenvivik.com.cn.superattention2.visual;

import org.junit.Test;
import android.os.SystemClock;
import android.view.View;
import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.*;

public class ScratchV2Test extends PlayRoundHost {
    @Test
    public void scratch() throws Exception {
        CatchFishActivity a = openFromMenu(R.id.btn_catch_fish);
        java.lang.reflect.Field f = zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity.class.getDeclaredField("alertPop");
        f.setAccessible(true);
        View root = a.findViewById(R.id.root);
        for (int i = 0; i < 10; i++) {
            System.out.println("DBG t=" + SystemClock.uptimeMillis() + " attached=" + root.isAttachedToWindow() + " laid=" + root.isLaidOut() + " w=" + root.getWidth() + " pop=" + f.get(a) + " frameDelay=" + org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
            idle(50);
        }
    }
}
