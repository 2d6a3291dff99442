/*
 * Three levels of listening items. Each item's text is a list of strings, stored alongside its
 * titles and a voice name.
 */
package zenvivik.com.cn.superattention2.bean;

import java.util.ArrayList;

public class OmissionBean {
    public ArrayList<AuditionItem> level_01;
    public ArrayList<AuditionItem> level_02;
    public ArrayList<AuditionItem> level_03;

    public class AuditionItem{
        public ArrayList<String> text;
        public ArrayList<String> title;
        public String voiceName;
    }
}
