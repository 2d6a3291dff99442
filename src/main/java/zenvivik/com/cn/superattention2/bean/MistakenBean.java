/*
 * Three levels of listening items. Each item pairs a voice name with one text string and a list of
 * title strings.
 */
package zenvivik.com.cn.superattention2.bean;

import java.util.ArrayList;

public class MistakenBean {
    public ArrayList<AuditionItem> level_01;
    public ArrayList<AuditionItem> level_02;
    public ArrayList<AuditionItem> level_03;

    public class AuditionItem{
        public String voiceName;
        public String text;
        public ArrayList<String> title;
    }
}
