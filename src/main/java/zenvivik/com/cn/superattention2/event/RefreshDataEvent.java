/*
 * Payload-free refresh trigger; its eventType, intData and objData keep their defaults.
 */
package zenvivik.com.cn.superattention2.event;

/**
 * Description
 * 当该事件触发之后，将会刷新数据
 * <p/>
 */
public class RefreshDataEvent extends BaseEvent {
    public RefreshDataEvent(){
    }

}
