/*
 * Returns the labels "1" through total as strings in random order; a total of zero or less gives
 * an empty list.
 */
package zenvivik.com.cn.superattention2.data;

import java.util.ArrayList;
import java.util.Collections;

public class CountData {
    public static ArrayList<String> getData(int total){
        ArrayList<String> list = new ArrayList<>();
        for(int i = 0;i < total;i ++){
            list.add(i + 1 + "");
        }
        Collections.shuffle(list);
        return list;
    }
}
