/*
 * Loads four short effects into one SoundPool and plays them by the sample ids that loadSound
 * stores in the static fields, so loadSound must run before any of those ids is passed to play.
 * play is skipped while disabled, and each started stream id is remembered per sample so stop can
 * end it. destroy unloads every sample and releases the pool; the destroyed flag makes any later
 * destroy call do nothing.
 */
package zenvivik.com.cn.superattention2.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.blankj.utilcode.util.Utils;

import java.util.LinkedList;

import zenvivik.com.cn.superattention2.R;

public class SoundPlayer {

    public static int CORRECT, ERROR, SUCCESS, FAIL;
    private SoundPool soundPlayer;
    private LinkedList<Integer> loadedIds;
    /**
     * Maps a sample id to the stream most recently started for it. Replaying a sample overwrites
     * its entry, so stop reaches only the latest stream.
     */
    private SparseIntArray streamIds = new SparseIntArray();
    private boolean enable;
    private boolean destroyed;

    public SoundPlayer() {
        // The pool allows up to 10 simultaneous streams on the music audio stream.
        soundPlayer = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

        loadedIds = new LinkedList<>();
        enable = true;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void play(int id){
        // Plays at 0.75 volume on both channels, with no loop and at normal rate. The stream is
        // kept by sample id, so stop takes the same id as play.
        if(enable) streamIds.put(id, soundPlayer.play(id, 0.75f, 0.75f, 0, 0, 1));
    }

    public void loadSound(){
        CORRECT = soundPlayer.load(Utils.getApp(), R.raw.answer_correct, 1);
        loadedIds.add(CORRECT);
        ERROR = soundPlayer.load(Utils.getApp(), R.raw.error, 2);
        loadedIds.add(ERROR);
        SUCCESS = soundPlayer.load(Utils.getApp(), R.raw.success, 3);
        loadedIds.add(SUCCESS);
        FAIL = soundPlayer.load(Utils.getApp(), R.raw.fail, 3);
        loadedIds.add(FAIL);
    }

    public void unloadAll(){
        while(loadedIds.size() > 0){
            soundPlayer.unload(loadedIds.pollFirst());
        }
    }

    public void destroy(){
        if(!destroyed) {
            destroyed = true;
            unloadAll();
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    public void pause(){
        soundPlayer.autoPause();
    }

    public void resume(){
        soundPlayer.autoResume();
    }

    public void stop(int id) {
        // SparseIntArray.get returns 0 for a sample that was never played while enabled.
        soundPlayer.stop(streamIds.get(id));
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
