/*
 * Pairs 26 password icons with the letters a to z. The same index-to-letter mapping gives a fixed
 * plain table and random cipher sequences.
 */
package zenvivik.com.cn.superattention2.data;

import java.util.ArrayList;
import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.colligate.PasswordCrackItem;

public class PasswordCrackData {

    /**
     * Index i stands for the letter 'a' + i, so the 26 entries cover exactly a to z.
     */
    public int[] pics = new int[]{
            R.drawable.icon_mima_001, R.drawable.icon_mima_002, R.drawable.icon_mima_003,
            R.drawable.icon_mima_004, R.drawable.icon_mima_005, R.drawable.icon_mima_006,
            R.drawable.icon_mima_007, R.drawable.icon_mima_008, R.drawable.icon_mima_009,
            R.drawable.icon_mima_010, R.drawable.icon_mima_011, R.drawable.icon_mima_012,
            R.drawable.icon_mima_013, R.drawable.icon_mima_014, R.drawable.icon_mima_015,
            R.drawable.icon_mima_016, R.drawable.icon_mima_017, R.drawable.icon_mima_018,
            R.drawable.icon_mima_019, R.drawable.icon_mima_020, R.drawable.icon_mima_021,
            R.drawable.icon_mima_022, R.drawable.icon_mima_023, R.drawable.icon_mima_024,
            R.drawable.icon_mima_025, R.drawable.icon_mima_026
    };
    /**
     * Built once in the constructor and returned as the same instance by getPlainData, so every
     * caller shares it and can change it.
     */
    private final ArrayList<PasswordCrackItem> plainData;

    public PasswordCrackData() {
        plainData = new ArrayList<>();
        for (int i = 0; i < pics.length; i++) {
            // Casting 'a' + i back to char gives the letter; e.g. i = 2 yields "c" paired with
            // icon_mima_003.
            PasswordCrackItem item = new PasswordCrackItem(""+(char) ('a'+i), pics[i]);
            plainData.add(item);
        }
    }

    public ArrayList<PasswordCrackItem> getPlainData() {
        return plainData;
    }

    /**
     * Draws length icons with repetition allowed, each keeping the letter of its index, and marks
     * each item's cipherShow as a single space. A length of zero or less leaves the loop unrun and
     * returns an empty list.
     */
    public ArrayList<PasswordCrackItem> getCipherData(int length) {
        ArrayList<PasswordCrackItem> datas = new ArrayList<>();
        // A new generator is created on every call rather than kept in a field.
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(pics.length);
            PasswordCrackItem item = new PasswordCrackItem("" + (char)('a' + index), pics[index]);
            item.cipherShow = " ";
            datas.add(item);
        }
        return datas;
    }
}
