/*
 * Event carrying only a type code; BALL_FALL is its one defined type.
 */
package zenvivik.com.cn.superattention2.event;

public class BallEvent extends BaseEvent {

    // 扔球事件
    public static final int BALL_FALL = 1;

    public BallEvent(int eventType) {
        super(eventType);
    }
}
