/*
 * Carries one on/off sound flag and, unlike most events here, does not extend BaseEvent.
 */
package zenvivik.com.cn.superattention2.event;

public class SoundEvent {

    public boolean soundState;

    public SoundEvent(boolean soundState){
        this.soundState = soundState;
    }

}
