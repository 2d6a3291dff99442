/*
 * Three levels of poems, each poem holding a title and its text as a list of strings.
 */
package zenvivik.com.cn.superattention2.bean;

import java.util.ArrayList;

public class PoetryBean {

    public ArrayList<Poetry> level_01;
    public ArrayList<Poetry> level_02;
    public ArrayList<Poetry> level_03;
    public class Poetry{
        public ArrayList<String> text;
        public String title;
    }
}
