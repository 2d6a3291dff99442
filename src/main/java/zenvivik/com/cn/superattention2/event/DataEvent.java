/*
 * Signals changed or ready data, optionally with the data in objData; the no-argument constructor
 * leaves eventType 0, which matches neither code.
 */
package zenvivik.com.cn.superattention2.event;

public class DataEvent extends BaseEvent{
    // 数据已经更新
    public static final int DATA_CHANGED = 1;
    // 数据已经准备好
    public static final int DATA_INITED = 2;

    public DataEvent(){
        super();
    }
    public DataEvent(int event){
        super(event);
    }
    public DataEvent(int event, Object data){
        super(event, data);
    }
}
