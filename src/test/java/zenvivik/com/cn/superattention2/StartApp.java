package zenvivik.com.cn.superattention2;

import android.app.Activity;

import org.junit.Test;

import zenvivik.com.cn.superattention2.ui.main.SplashActivity;

/**
 * Starts the app from its launcher activity, runs the main looper through the splash and prints
 * the screen it reached with its visible texts (run it with the README's start command).
 */
public class StartApp extends AppHost {
    @Test
    public void start() {
        Activity splash = launch(SplashActivity.class);
        System.out.println("Started " + splash.getClass().getSimpleName());
        idle(2000);
        Activity screen = follow();
        if (screen == null) {
            screen = splash;
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + ": "
                + visibleTexts(screen.getWindow().getDecorView()));
    }
}
