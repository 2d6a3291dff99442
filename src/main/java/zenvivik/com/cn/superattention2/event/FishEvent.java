/*
 * Reports a fish removed from the view or caught, optionally with the affected object in objData;
 * intData stays 0.
 */
package zenvivik.com.cn.superattention2.event;

/**
 * Description
 * 鱼类被操作所发出的事件
 * <p/>
 */
public class FishEvent extends BaseEvent{
    // 鱼类从界面被删除
    public static final int FISH_DROP_OUT = 1;
    // 鱼被抓到
    public static final int FISH_CAUGHT = 2;

    public FishEvent(int eventType, Object objData){
        super(eventType, objData);
    }

    public FishEvent(int eventType){
        super(eventType);
    }
}
