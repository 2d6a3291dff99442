package zenvivik.com.cn.superattention2.visual;

import android.graphics.Path;
import android.graphics.PathMeasure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the host's part for PathMeasure in the default graphics mode, where Robolectric's own
 * shadow gives no real positions: the path is flattened into points and measured along them, as
 * on a device. The fish jumps and the shell swaps move along such paths.
 */
@Implements(PathMeasure.class)
public class RealPathMeasure {
    /** x, y of each point along the path. */
    private float[] points = new float[0];
    private float length;

    @Implementation
    protected void __constructor__(Path path, boolean forceClosed) {
        setPath(path, forceClosed);
    }

    @Implementation
    protected void setPath(Path path, boolean forceClosed) {
        points = new float[0];
        length = 0;
        if (path == null) {
            return;
        }
        float[] approximation = path.approximate(0.5f);
        int count = approximation.length / 3;
        boolean close = forceClosed && count > 1;
        points = new float[(count + (close ? 1 : 0)) * 2];
        for (int i = 0; i < count; i++) {
            points[2 * i] = approximation[3 * i + 1];
            points[2 * i + 1] = approximation[3 * i + 2];
        }
        if (close) {
            points[2 * count] = points[0];
            points[2 * count + 1] = points[1];
        }
        for (int i = 2; i < points.length; i += 2) {
            length += distance(i);
        }
    }

    private float distance(int i) {
        return (float) Math.hypot(points[i] - points[i - 2], points[i + 1] - points[i - 1]);
    }

    @Implementation
    protected float getLength() {
        return length;
    }

    @Implementation
    protected boolean getPosTan(float distance, float[] pos, float[] tan) {
        if (points.length == 0) {
            return false;
        }
        distance = Math.max(0, Math.min(distance, length));
        int i = 2;
        while (i < points.length - 2 && distance > distance(i)) {
            distance -= distance(i);
            i += 2;
        }
        float segment = points.length > 2 ? distance(i) : 0;
        float fraction = segment == 0 ? 0 : Math.min(1, distance / segment);
        int from = points.length > 2 ? i - 2 : 0;
        int to = points.length > 2 ? i : 0;
        if (pos != null) {
            pos[0] = points[from] + (points[to] - points[from]) * fraction;
            pos[1] = points[from + 1] + (points[to + 1] - points[from + 1]) * fraction;
        }
        if (tan != null && segment > 0) {
            tan[0] = (points[to] - points[from]) / segment;
            tan[1] = (points[to + 1] - points[from + 1]) / segment;
        }
        return true;
    }
}
