/*
 * Holds fixed tables of drawable resource ids, grouped into three nested classes. Each class
 * exposes its sets as public int array fields and also, through getDatas, as an ordered list of
 * those same arrays. Nothing is loaded or computed: every array is filled from R.drawable
 * constants when its enclosing object is constructed, so each new instance gets its own arrays.
 * Callers pick a set by list index, and the list length differs by class: five for LowLevelData
 * and HeightLevelData, four for MiddleLevelData.
 */
package zenvivik.com.cn.superattention2.data;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;

/**
 * A namespace for the three static nested classes; it has no state or methods of its own.
 */
public class JigsawData {

    /**
     * Five sets of nine drawable ids each. getDatas returns them in field order, so index 0 is
     * data1 and index 4 is data5.
     */
    public static class LowLevelData {
        /**
         * Ids game_011_11 to game_011_19 in suffix order. The array is public and mutable, so a
         * change made by any caller is seen by later getDatas calls on this same instance.
         */
        public int[] data1 = new int[]{R.drawable.game_011_11,
                R.drawable.game_011_12,
                R.drawable.game_011_13,
                R.drawable.game_011_14,
                R.drawable.game_011_15,
                R.drawable.game_011_16,
                R.drawable.game_011_17,
                R.drawable.game_011_18,
                R.drawable.game_011_19};
        /**
         * Second set, game_011_21 to game_011_29, with the same length of nine as every other set
         * in this class.
         */
        public int[] data2 = new int[]{R.drawable.game_011_21,
                R.drawable.game_011_22,
                R.drawable.game_011_23,
                R.drawable.game_011_24,
                R.drawable.game_011_25,
                R.drawable.game_011_26,
                R.drawable.game_011_27,
                R.drawable.game_011_28,
                R.drawable.game_011_29};
        /**
         * Third set, game_011_31 to game_011_39, at list index 2.
         */
        public int[] data3 = new int[]{R.drawable.game_011_31,
                R.drawable.game_011_32,
                R.drawable.game_011_33,
                R.drawable.game_011_34,
                R.drawable.game_011_35,
                R.drawable.game_011_36,
                R.drawable.game_011_37,
                R.drawable.game_011_38,
                R.drawable.game_011_39};
        /**
         * Fourth set, game_011_41 to game_011_49, at list index 3.
         */
        public int[] data4 = new int[]{R.drawable.game_011_41,
                R.drawable.game_011_42,
                R.drawable.game_011_43,
                R.drawable.game_011_44,
                R.drawable.game_011_45,
                R.drawable.game_011_46,
                R.drawable.game_011_47,
                R.drawable.game_011_48,
                R.drawable.game_011_49};
        /**
         * Fifth set, game_011_51 to game_011_59, and the last entry (index 4) in the list that
         * getDatas builds.
         */
        public int[] data5 = new int[]{R.drawable.game_011_51,
                R.drawable.game_011_52,
                R.drawable.game_011_53,
                R.drawable.game_011_54,
                R.drawable.game_011_55,
                R.drawable.game_011_56,
                R.drawable.game_011_57,
                R.drawable.game_011_58,
                R.drawable.game_011_59};

        /**
         * Builds a fresh list on each call but fills it with the field arrays themselves, so
         * editing an element through the list edits the field. Reassigning a field after the call
         * does not change a list that was already returned.
         */
        public ArrayList<int[]> getDatas() {
            ArrayList<int[]> temp = new ArrayList<>();
            temp.add(data1);
            temp.add(data2);
            temp.add(data3);
            temp.add(data4);
            temp.add(data5);
            return temp;
        }
    }

    /**
     * Four sets of fifteen drawable ids, add11 through add14, each ordered by its numeric suffix
     * from 1 to 15.
     */
    public static class MiddleLevelData {
        /**
         * First set, add11_1 to add11_15, at list index 0 in getDatas.
         */
        public int[] data1 = new int[]{R.drawable.add11_1,
                R.drawable.add11_2,
                R.drawable.add11_3,
                R.drawable.add11_4,
                R.drawable.add11_5,
                R.drawable.add11_6,
                R.drawable.add11_7,
                R.drawable.add11_8,
                R.drawable.add11_9,
                R.drawable.add11_10,
                R.drawable.add11_11,
                R.drawable.add11_12,
                R.drawable.add11_13,
                R.drawable.add11_14,
                R.drawable.add11_15};
        /**
         * Second set, add12_1 to add12_15, at list index 1.
         */
        public int[] data2 = new int[]{R.drawable.add12_1,
                R.drawable.add12_2,
                R.drawable.add12_3,
                R.drawable.add12_4,
                R.drawable.add12_5,
                R.drawable.add12_6,
                R.drawable.add12_7,
                R.drawable.add12_8,
                R.drawable.add12_9,
                R.drawable.add12_10,
                R.drawable.add12_11,
                R.drawable.add12_12,
                R.drawable.add12_13,
                R.drawable.add12_14,
                R.drawable.add12_15};
        /**
         * Third set, add13_1 to add13_15, at list index 2.
         */
        public int[] data3 = new int[]{R.drawable.add13_1,
                R.drawable.add13_2,
                R.drawable.add13_3,
                R.drawable.add13_4,
                R.drawable.add13_5,
                R.drawable.add13_6,
                R.drawable.add13_7,
                R.drawable.add13_8,
                R.drawable.add13_9,
                R.drawable.add13_10,
                R.drawable.add13_11,
                R.drawable.add13_12,
                R.drawable.add13_13,
                R.drawable.add13_14,
                R.drawable.add13_15};
        /**
         * Fourth and last set, add14_1 to add14_15, at list index 3.
         */
        public int[] data4 = new int[]{R.drawable.add14_1,
                R.drawable.add14_2,
                R.drawable.add14_3,
                R.drawable.add14_4,
                R.drawable.add14_5,
                R.drawable.add14_6,
                R.drawable.add14_7,
                R.drawable.add14_8,
                R.drawable.add14_9,
                R.drawable.add14_10,
                R.drawable.add14_11,
                R.drawable.add14_12,
                R.drawable.add14_13,
                R.drawable.add14_14,
                R.drawable.add14_15};

        /**
         * Returns only four arrays, so valid list indices here are 0 to 3, unlike the five-entry
         * lists of the other two classes. Calling get with index 4 on this list throws
         * IndexOutOfBoundsException.
         */
        public ArrayList<int[]> getDatas() {
            ArrayList<int[]> temp = new ArrayList<>();
            temp.add(data1);
            temp.add(data2);
            temp.add(data3);
            temp.add(data4);
            return temp;
        }
    }

    /**
     * Five sets of twenty drawable ids, game11 through game15, each ordered by its suffix from 1
     * to 20.
     */
    public static class HeightLevelData {

        /**
         * The trailing comma after game11_20 is allowed in a Java array initializer and adds no
         * element, so this set still has twenty entries.
         */
        public int[] data1 = new int[]{R.drawable.game11_1,
                R.drawable.game11_2,
                R.drawable.game11_3,
                R.drawable.game11_4,
                R.drawable.game11_5,
                R.drawable.game11_6,
                R.drawable.game11_7,
                R.drawable.game11_8,
                R.drawable.game11_9,
                R.drawable.game11_10,
                R.drawable.game11_11,
                R.drawable.game11_12,
                R.drawable.game11_13,
                R.drawable.game11_14,
                R.drawable.game11_15,
                R.drawable.game11_16,
                R.drawable.game11_17,
                R.drawable.game11_18,
                R.drawable.game11_19,
                R.drawable.game11_20,
        };
        /**
         * Second set, game12_1 to game12_20, at list index 1.
         */
        public int[] data2 = new int[]{R.drawable.game12_1,
                R.drawable.game12_2,
                R.drawable.game12_3,
                R.drawable.game12_4,
                R.drawable.game12_5,
                R.drawable.game12_6,
                R.drawable.game12_7,
                R.drawable.game12_8,
                R.drawable.game12_9,
                R.drawable.game12_10,
                R.drawable.game12_11,
                R.drawable.game12_12,
                R.drawable.game12_13,
                R.drawable.game12_14,
                R.drawable.game12_15,
                R.drawable.game12_16,
                R.drawable.game12_17,
                R.drawable.game12_18,
                R.drawable.game12_19,
                R.drawable.game12_20
        };
        /**
         * Third set, game13_1 to game13_20, at list index 2.
         */
        public int[] data3 = new int[]{R.drawable.game13_1,
                R.drawable.game13_2,
                R.drawable.game13_3,
                R.drawable.game13_4,
                R.drawable.game13_5,
                R.drawable.game13_6,
                R.drawable.game13_7,
                R.drawable.game13_8,
                R.drawable.game13_9,
                R.drawable.game13_10,
                R.drawable.game13_11,
                R.drawable.game13_12,
                R.drawable.game13_13,
                R.drawable.game13_14,
                R.drawable.game13_15,
                R.drawable.game13_16,
                R.drawable.game13_17,
                R.drawable.game13_18,
                R.drawable.game13_19,
                R.drawable.game13_20};
        /**
         * Fourth set, game14_1 to game14_20, at list index 3.
         */
        public int[] data4 = new int[]{R.drawable.game14_1,
                R.drawable.game14_2,
                R.drawable.game14_3,
                R.drawable.game14_4,
                R.drawable.game14_5,
                R.drawable.game14_6,
                R.drawable.game14_7,
                R.drawable.game14_8,
                R.drawable.game14_9,
                R.drawable.game14_10,
                R.drawable.game14_11,
                R.drawable.game14_12,
                R.drawable.game14_13,
                R.drawable.game14_14,
                R.drawable.game14_15,
                R.drawable.game14_16,
                R.drawable.game14_17,
                R.drawable.game14_18,
                R.drawable.game14_19,
                R.drawable.game14_20};

        /**
         * Fifth set, game15_1 to game15_20, at list index 4.
         */
        public int[] data5 = new int[]{R.drawable.game15_1,
                R.drawable.game15_2,
                R.drawable.game15_3,
                R.drawable.game15_4,
                R.drawable.game15_5,
                R.drawable.game15_6,
                R.drawable.game15_7,
                R.drawable.game15_8,
                R.drawable.game15_9,
                R.drawable.game15_10,
                R.drawable.game15_11,
                R.drawable.game15_12,
                R.drawable.game15_13,
                R.drawable.game15_14,
                R.drawable.game15_15,
                R.drawable.game15_16,
                R.drawable.game15_17,
                R.drawable.game15_18,
                R.drawable.game15_19,
                R.drawable.game15_20
        };

        /**
         * Same five-entry ordering as LowLevelData.getDatas: data1 is at index 0 through data5 at
         * index 4, and each entry is the field array itself.
         */
        public ArrayList<int[]> getDatas() {
            ArrayList<int[]> temp = new ArrayList<>();
            temp.add(data1);
            temp.add(data2);
            temp.add(data3);
            temp.add(data4);
            temp.add(data5);
            return temp;
        }


    }
}
