/*
 * Commands for the music service as codes 0 through 4: play, stop, pause, destroy and resume, with
 * optional int and object data.
 */
package zenvivik.com.cn.superattention2.event;

/**
 * Description
 * 通知service播放音乐
 * <p/>
 */
public class MusicEvent extends BaseEvent {

    // 播放游戏背景音乐
    public static final int PLAY = 0;
    // 停止
    public static final int STOP = 1;
    // 暂停
    public static final int PAUSE = 2;
    // 服务销毁
    public static final int DESTROY = 3;
    // 继续
    public static final int RESTART = 4;

    public MusicEvent(int eventType, int intData, Object objData) {
        super(eventType, intData, objData);
    }

    public MusicEvent(int eventType, int intData) {
        super(eventType, intData);
    }

    public MusicEvent(int eventType) {
        super(eventType);
    }

    /**
     * eventType stays 0, the PLAY code, so a no-argument instance asks for playback.
     */
    public MusicEvent() {
        super();
    }
}
