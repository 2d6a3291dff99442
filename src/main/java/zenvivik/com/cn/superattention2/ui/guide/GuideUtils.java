/*
 * Turns a view's window rectangle into coordinates relative to an ancestor, keeping its size; a
 * target at window (300, 500) under an ancestor at (0, 200) gets its top-left at (300, 300).
 */
package zenvivik.com.cn.superattention2.ui.guide;

import android.graphics.RectF;
import android.view.View;

public class GuideUtils {
    public static RectF getBounds(View target, View ancestor){
        int[] ancestorLocation=new int[2];
        ancestor.getLocationInWindow(ancestorLocation);
        int[] location=new int[2];
        target.getLocationInWindow(location);
        int left=location[0]-ancestorLocation[0];
        int top=location[1]-ancestorLocation[1];
        return new RectF(left,top,left+target.getWidth(),top+target.getHeight());
    }
}
