/*
 * Three levels, each with a title and five string lists. getAllText gathers the five lists so
 * callers can index or loop over them.
 */
package zenvivik.com.cn.superattention2.bean;

import java.util.ArrayList;

public class FirstLetterBean {
    public FirstLetter level_01;
    public FirstLetter level_02;
    public FirstLetter level_03;


    public class FirstLetter{
        public String title;
        public ArrayList<String> text_1;
        public ArrayList<String> text_2;
        public ArrayList<String> text_3;
        public ArrayList<String> text_4;
        public ArrayList<String> text_5;

        /**
         * A new raw array is built on each call, with indexes 0 to 4 matching text_1 to text_5. A
         * list that was never set shows up as a null element.
         */
        public ArrayList<String>[] getAllText(){
            return new ArrayList[]{
                    text_1,text_2,text_3,text_4,text_5
            };
        }
    }
}
