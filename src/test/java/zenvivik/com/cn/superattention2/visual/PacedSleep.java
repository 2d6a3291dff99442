package zenvivik.com.cn.superattention2.visual;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Plays the host's part for game threads that pace themselves with SystemClock.sleep: the sleep
 * takes real time, as on a device, while the rest of the clock stays Robolectric's paused clock
 * (so the main looper's timers still move with idle()).
 */
@Implements(SystemClock.class)
public class PacedSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
