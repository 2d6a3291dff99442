/*
 * Starts playing an assets music file as soon as the service is created. Two sources then control
 * playback. A bus subscription maps numeric event types to play, stop, pause, destroy and resume
 * calls on MusicHelper. A screen-state receiver pauses on screen-off and resumes on screen-on or
 * unlock when App.musicState is PLAYING, but only while the app is in the foreground. onDestroy
 * removes both registrations and releases the player.
 */
package zenvivik.com.cn.superattention2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

import com.squareup.otto.Subscribe;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.MusicEvent;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

/**
 * <p>描述：apk前台时后台音乐播放的Service</p>
 * <p>功能：后台音乐播放</p>
 */
public class BackgroundMuiscService extends Service
{
    private MusicHelper musicHelper;
    private String musicPath = "music/MyHome.mp3";

    /**
     * 应用在前台时，灭屏暂停音乐，亮屏或解锁时若音乐处于播放状态则恢复播放
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Screen broadcasts that arrive while the app is in the background are ignored,
            // leaving playback as it is.
            if (AppUtils.AppUtils_.isAppOnForeground(context))
            {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
                {
                    musicHelper.pauseMusic();
                } else if (App.musicState == MusicHelper.MediaState.PLAYING)
                {
                    if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())
                            || Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
                    {
                        musicHelper.restartMusic();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        App.getBus().register(this);
        musicHelper = new MusicHelper(this);
        musicHelper.getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
        musicHelper.playAssetsMusic(musicPath, null, true);
        registerScreenReceiver();
    }

    /**
     * 注册广播
     */
    private void registerScreenReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts can only be received by a receiver registered at runtime,
        // as this one is.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * 服务被杀死后不自动重建，这里返回类型设置为START_NOT_STICKY
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Nothing in the intent is read, so repeated start calls do not restart the music;
        // playback begins only in onCreate.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering first stops bus events and broadcasts from reaching musicHelper after its
        // player has been destroyed.
        App.getBus().unregister(this);
        unregisterReceiver(screenReceiver);
        musicHelper.destoryPlayer();
    }

    /**
     * 监听一些音频命令
     *
     * @param event
     */
    @Subscribe
    public void onMusicEvent(MusicEvent event)
    {
        switch (event.eventType)
        {
            case MusicEvent.PLAY: // 开始
                musicHelper.playAssetsMusic(musicPath, null, true);
                break;
            case MusicEvent.STOP: // 停止
                musicHelper.stopMusic();
                break;
            case MusicEvent.PAUSE: // 暂停
                musicHelper.pauseMusic();
                break;
            case MusicEvent.DESTROY: // 销毁
                musicHelper.destoryPlayer();
                break;
            case MusicEvent.RESTART: // 恢复
                musicHelper.restartMusic();
                break;
            default:
                break;
        }
    }
}
