/*
 * Same shape as the fish event but for flowers: a drop-out or caught code, with the affected
 * object optionally in objData.
 */
package zenvivik.com.cn.superattention2.event;

/**
 * Description
 * 花朵被操作所发出的事件
 * <p/>
 */
public class FlowerEvent extends BaseEvent{
    // 花朵从界面被删除
    public static final int FLOWER_DROP_OUT = 1;
    // 花朵被抓到
    public static final int FLOWER_CAUGHT = 2;

    public FlowerEvent(int eventType, Object objData){
        super(eventType, objData);
    }

    public FlowerEvent(int eventType){
        super(eventType);
    }
}
