/*
 * Delivers prepared statistics in objData under the DATA_INITED code.
 */
package zenvivik.com.cn.superattention2.event;

public class StatisticsEvent extends BaseEvent{
    // 数据已经准备好
    public static final int DATA_INITED = 1;

    public StatisticsEvent(int event, Object data){
        super(event, data);
    }

}
