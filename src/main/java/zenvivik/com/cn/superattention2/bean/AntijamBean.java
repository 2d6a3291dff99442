/*
 * One question record holding the title, the raw options string, a sound name, the answer, and the
 * options split for display.
 */
package zenvivik.com.cn.superattention2.bean;

import java.util.ArrayList;

public class AntijamBean {
    public String id;
    public String title;//题目
    public String options;//选项
    public String soundname;//音频名字
    public ArrayList<String> option;//将回答分割后的，便于显示到ui
    public String answer;//答案
}
