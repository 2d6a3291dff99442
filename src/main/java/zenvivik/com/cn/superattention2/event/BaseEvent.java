/*
 * Plain holder for an event's type code plus optional int and object payloads; each subclass
 * defines its own codes, so the same number means different things in different classes.
 */
package zenvivik.com.cn.superattention2.event;

public class BaseEvent {

    public BaseEvent(int eventType, int intData, Object objData){
        this.eventType = eventType;
        this.intData = intData;
        this.objData = objData;
    }

    public BaseEvent(int eventType, Object objData){
        this.eventType = eventType;
        this.objData = objData;
    }

    public BaseEvent(int eventType, int intData){
        this.eventType = eventType;
        this.intData = intData;
    }

    public BaseEvent(int eventType){
        this.eventType = eventType;
    }

    public BaseEvent(){

    }

    public int eventType;
    /**
     * Stays 0 when a constructor without an int was used.
     */
    public int intData;
    public Object objData;

}
