/*
 * A difference spot whose equals matches any point within TOLERANCE on both axes, so List.contains
 * finds a spot tapped up to 20 units off.
 */
package zenvivik.com.cn.superattention2.ui.visual;

/**
 * 找不同的差异点(图片坐标); 点击点落在差异点附近即视为相等
 */
public class Point {
    /** 点击点与差异点的允许误差(图片坐标) */
    private static final int TOLERANCE = 20;
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point)) return false;
        Point p = (Point) o;
        return Math.abs(x - p.x) <= TOLERANCE && Math.abs(y - p.y) <= TOLERANCE;
    }

    @Override
    public int hashCode() {
        // Equality is by closeness, so nearby points must share a hash; a constant keeps
        // hash-based collections consistent with equals.
        return 0;
    }
}
