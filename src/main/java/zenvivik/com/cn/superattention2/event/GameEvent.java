/*
 * Carries game notices as codes 0 through 8: delayed start, start, timer update, success, failure,
 * partial success, cancel, question error and questions ready, each with optional int and object
 * payloads.
 */
package zenvivik.com.cn.superattention2.event;

/**
 * Description
 * 游戏开始、时间更新、游戏成功、失败的事件
 * <p/>
 */
public class GameEvent extends BaseEvent {
    // 通知游戏开始计时
    public static final int START_DELAYED = 0;
    // 开始游戏
    public static final int START = 1;
    // 游戏时间更新
    public static final int TIME_UPDATE = 2;
    // 游戏成功
    public static final int SUCCESS = 3;
    // 游戏失败
    public static final int FAIL = 4;
    // 游戏部分成功
    public static final int PART_SUCCESS = 5;
    // 游戏按钮取消
    public static final int CANCEL = 6;
    //游戏题目出错
    public static final int PART_ERROR = 7;
    //游戏题目初始化成功
    public static final int DATA_INITED = 8;

    public GameEvent(int eventType, int intData, Object objData) {
        super(eventType, intData, objData);
    }

    public GameEvent(int eventType, Object objData) {
        super(eventType, objData);
    }

    public GameEvent(int eventType, int intData) {
        super(eventType, intData);
    }

    public GameEvent(int eventType) {
        super(eventType);
    }

    /**
     * Leaves eventType at 0, the START_DELAYED code, so a bare instance reads as a delayed-start
     * notice.
     */
    public GameEvent() {
        super();
    }

}
