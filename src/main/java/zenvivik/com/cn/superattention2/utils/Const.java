/*
 * Game tuning constants; GameConst holds the jigsaw's pixel tolerances for placing and dragging
 * pieces.
 */
package zenvivik.com.cn.superattention2.utils;

/**
 * 常量
 */
public class Const {
    public static class GameConst {
        /** 拼图块与目标位置的允许误差(px) */
        public static final int ALLOWABLE_OFFSET = 30;
        /** 拼图块拖出游戏区域的最大距离(px) */
        public static final int DRAG_OUTSIDE_OFFSET = 20;
    }
}
