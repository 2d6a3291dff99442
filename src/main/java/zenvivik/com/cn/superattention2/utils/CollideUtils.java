/*
 * Tests whether a circle touches an axis-aligned rectangle by measuring how far the circle's
 * centre lies outside the box on each axis.
 */
package zenvivik.com.cn.superattention2.utils;

/**
 * 碰撞检测
 */
public class CollideUtils {
    /**
     * 圆与矩形是否相交; 矩形由中心点(rectCenterX, rectCenterY)和两条边的中点(x1, y1)、(x2, y2)给出
     */
    public static boolean isCircleIntersectRectangle(float circleX, float circleY, float radius,
                                                     float rectCenterX, float rectCenterY,
                                                     float x1, float y1, float x2, float y2) {
        // The larger of the two offsets becomes each half extent, so the two edge midpoints may be
        // given in either order.
        float halfWidth = Math.max(Math.abs(x1 - rectCenterX), Math.abs(x2 - rectCenterX));
        float halfHeight = Math.max(Math.abs(y1 - rectCenterY), Math.abs(y2 - rectCenterY));
        float dx = Math.max(Math.abs(circleX - rectCenterX) - halfWidth, 0);
        float dy = Math.max(Math.abs(circleY - rectCenterY) - halfHeight, 0);
        // Example: centre (0,0), half sizes 10 and 5, circle at (13,9) with radius 5: dx = 3, dy =
        // 4, and 25 <= 25, so they touch.
        return dx * dx + dy * dy <= radius * radius;
    }
}
