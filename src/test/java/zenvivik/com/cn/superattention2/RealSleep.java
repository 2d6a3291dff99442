package zenvivik.com.cn.superattention2;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the host's part for game threads that pace themselves with SystemClock.sleep: the sleep
 * takes real time, as on a device, instead of jumping Robolectric's clock.
 */
@Implements(SystemClock.class)
public class RealSleep {
    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
