/*
 * Builds the character grid for a round in which words are hidden among filler characters. The
 * constructor parses level data from a JSON asset on a background thread and posts
 * GameEvent.DATA_INITED when it is done; getData(level) may only run after that. getData has
 * getAvailableIndex pick a word list for the level and write each word into a ROWS x COLUMNS grid,
 * horizontally or vertically and in either direction, retrying when words overlap; each empty cell
 * is then filled with a random character of the level title. On the guided run, a fixed character
 * list and four fixed cells replace the random layout.
 */
package zenvivik.com.cn.superattention2.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.FirstLetterBean;
import zenvivik.com.cn.superattention2.bean.FirstLetterBeanForGame;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.ui.colligate.FirstLetterActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class FirstLetterData {

    /**
     * The grid has 11 rows and 15 columns, 165 cells in all, and a row-major cell index i maps to
     * row i / COLUMNS and column i % COLUMNS.
     */
    private static final int COLUMNS = 15;
    private static final int ROWS = 11;
    private final Random random;
    /**
     * Set by the background task in the constructor; getData and getAvailableIndex dereference it
     * without a null check.
     */
    private FirstLetterBean firstLetterBean;

    /**
     * ctx must be an Activity, because it is cast to one to post the ready event through
     * runOnUiThread.
     */
    public FirstLetterData(Context ctx) {
        random = new Random();

        // The asset is parsed off the main thread. firstLetterBean stays null until then, so
        // getData must not run before GameEvent(DATA_INITED) has been posted.
        AppUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                try (InputStream inputStream = ctx.getAssets().open("json/first_letter.json")) {
                    byte[] b = new byte[inputStream.available()];
                    inputStream.read(b);
                    String json = new String(b, "utf-8");
                    firstLetterBean = JSON.parseObject(json, FirstLetterBean.class);
                    AppUtils.Log.i(firstLetterBean);

                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.getBus().post(new GameEvent(GameEvent.DATA_INITED));
                        }
                    });

                } catch (IOException e) {
                    // On a read or parse failure only the stack trace is printed, so
                    // firstLetterBean stays null and DATA_INITED is never posted.
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * level must be 0, 1 or 2. Outside the guided run any other value leaves data.title null, and
     * getAvailableIndex then throws NullPointerException. The grid starts as all zeros, where 0
     * marks an empty cell.
     */
    public FirstLetterBeanForGame getData(int level) {
        FirstLetterBeanForGame data = new FirstLetterBeanForGame(new int[ROWS][COLUMNS], new ArrayList<String>(), new ArrayList<String>());
        String title = null;
        switch (level) {
            case 0:
                title = firstLetterBean.level_01.title;
                break;
            case 1:
                title = firstLetterBean.level_02.title;
                break;
            case 2:
                title = firstLetterBean.level_03.title;
                break;
        }
        final String NEED_GUIDE = FirstLetterActivity.class.getName() + "_need_guide";
        // The flag is only read here. It defaults to true when nothing is stored under the key, so
        // the guided layout is used until something else stores false.
        Boolean needGuide = SPUtils.getInstance().getBoolean(NEED_GUIDE, true);
        getAvailableIndex(data, level, needGuide);
        if (needGuide) {
            // These are row-major cell indexes. 111 is row 111 / 15 = 7, column 111 % 15 = 6, and
            // the four cells run left along row 7 down to column 3.
            int[] indexs = {111, 110, 109, 108};
            String guideData = "\u544a, \u773c, \u65e5, \u559c, \u89c1, \u6c34, \u4e07, \u5c71, \u5343, \u544a, \u8d28, \u778e, \u6709, \u767b, \u516b, \u8ba1, \u5dee, \u516b, \u4e0d, \u6ce8, \u5dee, \u7f8e, \u4e0d, \u522b, \u773c, \u4e0d, \u6052, \u8138, \u522b, \u7edd, \u5f6c, \u6b65, \u4e0d, \u4e0d, \u5916, \u6570, \u5f39, \u803b, \u8bc6, \u591a, \u540c, \u9a6c, \u98ce, \u606f, \u803b, \u519b, \u4e91, \u5c71, \u6d41, \u4e4b, \u5b9a, \u98ce, \u4e0b, \u5c71, \u821f, \u8fc7, \u5c3d, \u5230, \u91cc, \u778e, \u519b, \u96e8, \u76f8, \u6101, \u95ee, \u5929, \u7b11, \u95ee, \u9a6c, \u540c, \u5f39, \u519b, \u4e8e, \u9999, \u82b1, \u5dee, \u4e4b, \u6e05, \u96e8, \u5c71, \u8272, \u5929, \u7cae, \u519b, \u96e8, \u5782, \u8f66, \u5c71, \u5ddd, \u76f2, \u6b65, \u6536, \u82e6, \u6d41, \u4e3e, \u519b, \u540c, \u76f8, \u516b, \u98ce, \u5e7f, \u96e8, \u4e0d, \u4e0d, \u4e8e, \u559c, \u8d70, \u8bc6, \u70df, \u4e91, \u773c, \u8fc7, \u5f6c, \u8bed, \u6e05, \u5343, \u53d8, \u4e07, \u5316, \u9053, \u5916, \u5929, \u8272, \u6536, \u7edd, \u6052, \u6210, \u9053, \u89c2, \u8272, \u544a, \u5fd7, \u9e1f, \u7f8e, \u95ee, \u6b65, \u82e6, \u821f, \u5f6c, \u76f8, \u540c, \u6ce8, \u4e0d, \u522b, \u82e6, \u7709, \u884c, \u5e7f, \u773c, \u4e03, \u5927, \u519b, \u8d25, \u5343, \u5dee, \u4e07, \u522b, \u843d, \u884c, \u9a6c, \u4e07, \u519b, \u5343, \u89c1, \u89c2";

            String[] guideDatas = guideData.split(", ");
            // The list is used in order as the texts of the cells in row-major order, so it must
            // hold at least 112 entries for get(111) to succeed.
            data.datas.addAll(Arrays.asList(guideDatas));
            for (int index : indexs) {
                // Copies the first character of those four cells into the grid, so only they are
                // nonzero and every other cell stays 0.
                data.availableChars[index / COLUMNS][index % COLUMNS] = data.datas.get(index).charAt(0);
            }
        } else {
            // Walks all 165 cells in row-major order, so each index in data.datas matches its cell
            // index. A placed word character is kept, and an empty cell gets a random title
            // character: a 4-character title gives random.nextInt(4), in 0..3. The title must not
            // be empty, since nextInt(0) throws.
            for (int i = 0; i < ROWS * COLUMNS; i++) {
                int cellChar = data.availableChars[i / COLUMNS][i % COLUMNS];
                if (cellChar == 0) {
                    data.datas.add("" + title.charAt(random.nextInt(title.length())));
                } else {
                    data.datas.add("" + (char) cellChar);
                }
            }
        }
        return data;
    }

    // Picks the word set for the level and, outside the guide, places each word on the grid
    private void getAvailableIndex(FirstLetterBeanForGame data, int level, Boolean needGuide) {
        // Each loop repeats until the chosen list is non-empty. Every getAllText() array needs at
        // least five entries because the index comes from random.nextInt(5). In the guide, level 0
        // always takes entry 3, while levels 1 and 2 ignore the guide flag here.
        switch (level) {
            case 0:
                while (data.title == null || data.title.size() == 0) {
                    int randomInt;
                    if (needGuide) {
                        randomInt = 3;
                    } else {
                        randomInt = random.nextInt(5);
                    }
                    data.title = firstLetterBean.level_01.getAllText()[randomInt];
                }
                break;
            case 1:
                while (data.title == null || data.title.size() == 0) {
                    int randomInt = random.nextInt(5);
                    data.title = firstLetterBean.level_02.getAllText()[randomInt];
                }
                break;
            case 2:
                while (data.title == null || data.title.size() == 0) {
                    int randomInt = random.nextInt(5);
                    data.title = firstLetterBean.level_03.getAllText()[randomInt];
                }
                break;
        }

        // In the guided run the grid stays all zero here, and getData writes the four fixed cells
        // itself.
        if (needGuide) {
            return;
        }
        for (int i = 0; i < data.title.size(); i++) {
            String title = data.title.get(i);
            // A coin flip per word chooses placement: 1 places it horizontally and 0 vertically.
            // Later words must avoid the cells that earlier ones took.
            if (random.nextInt(2) == 1) {
                getAvailableHorIndexPerTitle(data, title);
            } else {
                getAvailableVirIndexPerTitle(data, title);
            }
        }
    }

    /**
     * The start row comes from nextInt(ROWS - length), so the word must be shorter than 11
     * characters or nextInt throws. Bottom-up placement writes character i at row firstH + length
     * - i: a 3-character word with firstH 2 lands on rows 5, 4 and 3, and it never goes past row
     * 10.
     */
    private void getAvailableVirIndexPerTitle(FirstLetterBeanForGame data, String string) {
        int firstH = random.nextInt(ROWS - string.length());
        int availableV = random.nextInt(COLUMNS);
        int upOrDown = random.nextInt(2);
        for (int i = 0; i < string.length(); i++) {
            if (upOrDown == 0) {//从上向下
                // Any nonzero cell counts as taken, even one holding the same character. The cells
                // already written for this word are reset to 0, and the whole word is retried
                // recursively at a new random row, column and direction.
                if (data.availableChars[firstH + i][availableV] != 0) {
                    while (--i >= 0) {
                        data.availableChars[firstH + i][availableV] = 0;
                    }
                    getAvailableVirIndexPerTitle(data, string);
                    return;
                }
                char charDatum = string.charAt(i);
                data.availableChars[firstH + i][availableV] = charDatum;
            } else {//从下向上
                if (data.availableChars[firstH - i + string.length()][availableV] != 0) {
                    while (--i >= 0) {
                        data.availableChars[firstH - i + string.length()][availableV] = 0;
                    }
                    getAvailableVirIndexPerTitle(data, string);
                    return;
                }
                char charDatum = string.charAt(i);
                Log.i("test", charDatum + "");
                data.availableChars[firstH - i + string.length()][availableV] = charDatum;
            }
        }
    }

    /**
     * The word must be shorter than 15 characters. Right-to-left placement writes character i at
     * column firstV + length - i, so a 4-character word with firstV 0 fills columns 4, 3, 2 and 1.
     */
    private void getAvailableHorIndexPerTitle(FirstLetterBeanForGame data, String string) {
        int availableH = random.nextInt(ROWS);
        int firstV = random.nextInt(COLUMNS - string.length());
        int leftOrRight = random.nextInt(2);
        for (int i = 0; i < string.length(); i++) {

            if (leftOrRight == 0) {//从左向右
                if (data.availableChars[availableH][firstV + i] != 0) {
                    while (--i >= 0) {
                        data.availableChars[availableH][firstV + i] = 0;
                    }
                    getAvailableHorIndexPerTitle(data, string);
                    return;
                }
                char charDatum = string.charAt(i);
                Log.i("test", charDatum + "");
                data.availableChars[availableH][firstV + i] = charDatum;
            } else {//从右向左
                // Uses the same rollback and recursive retry as the vertical placement.
                if (data.availableChars[availableH][firstV - i + string.length()] != 0) {
                    while (--i >= 0) {
                        data.availableChars[availableH][firstV - i + string.length()] = 0;
                    }
                    getAvailableHorIndexPerTitle(data, string);
                    return;
                }
                char charDatum = string.charAt(i);
                Log.i("test", charDatum + "");
                data.availableChars[availableH][firstV - i + string.length()] = charDatum;
            }
        }
    }


}
