/*
 * Holds the two bitmaps to compare and the difference points, in bitmap coordinates, that the game
 * removes as they are found.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FindDiffItem {
    public Bitmap leftBitmap;

    public FindDiffItem(Bitmap leftBitmap, Bitmap rightBitmap, ArrayList<Point> diffPoints) {
        this.leftBitmap = leftBitmap;
        this.rightBitmap = rightBitmap;
        this.diffPoints = diffPoints;
    }

    public Bitmap rightBitmap;
    public ArrayList<Point> diffPoints;
}
