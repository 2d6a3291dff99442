/*
 * Bundles a grid of fillable positions with the row strings and titles for one game.
 */
package zenvivik.com.cn.superattention2.bean;

import java.util.ArrayList;

/**
 * 首字母游戏用的数据：
 * 可填字母的位置、每行的数据和标题。
 */
public class FirstLetterBeanForGame {
    public int [][] availableChars;//有些地方是不能填字母的，所以记录这些信息
    public ArrayList<String> datas;//每行的数据
    public ArrayList<String> title;

    /**
     * The constructor keeps the caller's array and lists by reference, so later changes to them
     * are visible through this object.
     */
    public FirstLetterBeanForGame(int[][] availableChars, ArrayList<String> datas, ArrayList<String> title) {
        this.availableChars = availableChars;
        this.datas = datas;
        this.title = title;
    }
}
