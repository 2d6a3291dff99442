package zenvivik.com.cn.superattention2.event;

/**
 * Description
 * 关闭活动界面的事件
 * <p/>
 */
public class FinishEvent {
    /**
     * Carries no data; receiving an instance is the whole signal.
     */
    public FinishEvent(){
    }
}
