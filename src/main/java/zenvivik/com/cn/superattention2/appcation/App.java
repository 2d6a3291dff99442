/*
 * Application subclass that owns process-wide singletons, one SoundPlayer and one Otto event Bus,
 * handed out through static getters, plus a Typeface and music state that other code reads and
 * writes statically. onCreate loads sounds first and then loads the font and starts the utility,
 * debugging and crash-reporting libraries.
 */
package zenvivik.com.cn.superattention2.appcation;

import android.app.Application;
import android.graphics.Typeface;

import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.stetho.Stetho;
import com.squareup.otto.Bus;
import com.tencent.bugly.crashreport.CrashReport;

import zenvivik.com.cn.superattention2.utils.MusicHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class App extends Application {
    private final static SoundPlayer SOUND_PLAYER=new SoundPlayer();
    private final static Bus BUS=new Bus();
    public static Typeface typeface;
    /**
     * The music state starts as PLAYING whenever the process starts.
     */
    public static MusicHelper.MediaState musicState= MusicHelper.MediaState.PLAYING;
    public static Bus getBus() {
        return BUS;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Any other process of the app has a name that differs from the package name, so it skips
        // sound loading, while the font and library setup below still run in every process.
        if(ProcessUtils.getCurrentProcessName().equals(getPackageName()))//只在主进程加载音频
        SOUND_PLAYER.loadSound();
        typeface = Typeface.createFromAsset(getAssets(),"typeface/Deng.ttf");
        Utils.init(this);

        Stetho.initializeWithDefaults(this);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static SoundPlayer getSoundPlayer(){
        return SOUND_PLAYER;
    }
}
