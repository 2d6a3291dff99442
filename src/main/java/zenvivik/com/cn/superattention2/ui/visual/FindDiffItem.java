/*
 * Holds the two bitmaps to compare and the difference points, in bitmap coordinates, that the game
 * removes as they are found.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FindDiffItem {
    public Bitmap b1;

    public FindDiffItem(Bitmap b1, Bitmap b2, ArrayList<Point> diffPoints) {
        this.b1 = b1;
        this.b2 = b2;
        this.diffPoints = diffPoints;
    }

    public Bitmap b2;
    public ArrayList<Point> diffPoints;
}
