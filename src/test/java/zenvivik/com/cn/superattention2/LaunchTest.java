/*
 * Checks that a first run with no saved account goes from the splash screen to the login screen
 * with the register button shown.
 */
package zenvivik.com.cn.superattention2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import zenvivik.com.cn.superattention2.ui.login.LoginActivity;
import zenvivik.com.cn.superattention2.ui.main.SplashActivity;

public class LaunchTest extends AppHost {
    @Test
    public void launcherWithNoSavedAccountReachesTheRegisterForm() {
        launch(SplashActivity.class);
        // 1600 ms of main-looper time lets the splash's timers fire before follow starts the
        // activity it requested.
        idle(1600);
        Activity screen = follow();
        assertTrue(screen instanceof LoginActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRegister).getVisibility());
    }
}
