/*
 * Plays asset audio through one MediaPlayer that is reset and reused for each track, and mirrors
 * its state in MediaState. playAssetsMusic sets PLAYING. pauseMusic, restartMusic and stopMusic
 * act only from the states their checks allow, so pause then restart resumes the same track, while
 * a stopped track needs a new playAssetsMusic call. destoryPlayer releases the player and sets
 * INVALIDE, which turns later pause, restart and stop calls into no-ops.
 */
package zenvivik.com.cn.superattention2.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicHelper {

    private Context context;
    private MediaPlayer player = new MediaPlayer();
    private MediaState mediaState;

    public MusicHelper(Context context) {
        this.context = context;
        mediaState = MediaState.INIT;
    }

    public MediaState getMediaState() {
        return mediaState;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void playAssetsMusic(String assetPath, MediaPlayer.OnCompletionListener listener, boolean looping){
        if (assetPath == null){
            return;
        }

        if (assetPath == null){
            return;
        }

        // Reset returns the reused player to its idle state, which MediaPlayer requires before
        // setDataSource can take a new source after an earlier track.
        player.reset();
        // 加载指定音乐
        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd(assetPath);
            // 使用MediaPlayer加载指定的声音文件
            player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            // The player keeps its own copy of the descriptor, so the asset's is closed at once.
            afd.close();
            // prepare blocks until the file is ready, so start below can follow it directly.
            player.prepare();// 准备声音
            player.setLooping(looping);// 是否需要循环播放
        } catch (IOException e) {
            e.printStackTrace();
        }

        player.start(); // 播放音乐
        player.setOnCompletionListener(listener);
        mediaState = MediaState.PLAYING;
    }

    public void playAssetsMusic(String assetPath, MediaPlayer.OnCompletionListener listener){
        playAssetsMusic(assetPath, listener, false);
    }

    /**
     * Stopping from INIT or STOP is skipped, and restartMusic cannot resume a stopped track
     * because it accepts only PAUSE.
     */
    public void stopMusic(){
        if (mediaState == MediaState.PLAYING || mediaState == MediaState.PAUSE) {
            player.stop();
            mediaState = MediaState.STOP;
        }
    }

    public void pauseMusic(){
        if (mediaState == MediaState.PLAYING) {
            player.pause();
            mediaState = MediaState.PAUSE;
        }
    }

    public void restartMusic(){
        if (mediaState == MediaState.PAUSE) {
            player.start();
            mediaState = MediaState.PLAYING;
        }
    }

    public void destoryPlayer(){
        player.release();
        player = null;
        mediaState = MediaState.INVALIDE;
    }

    public enum MediaState{
        INIT, PLAYING, STOP, PAUSE, INVALIDE
    }
}
