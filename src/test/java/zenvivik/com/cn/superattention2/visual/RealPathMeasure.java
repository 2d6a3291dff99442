package zenvivik.com.cn.superattention2.visual;

import android.graphics.Path;
import android.graphics.PathMeasure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the host's part for things that move along a path (falling flowers, scattering pieces):
 * Robolectric's path measure gives a point's fraction of the length instead of the point, so
 * this one measures the path's first contour as Android does, closing it back to its start when
 * asked.
 */
@Implements(PathMeasure.class)
public class RealPathMeasure {
    private float[] xs = new float[0];
    private float[] ys = new float[0];
    private float[] at = new float[0];

    @Implementation
    protected void __constructor__(Path path, boolean forceClosed) {
        setPath(path, forceClosed);
    }

    @Implementation
    protected void setPath(Path path, boolean forceClosed) {
        xs = new float[0];
        ys = new float[0];
        at = new float[0];
        if (path == null) {
            return;
        }
        // fraction, x, y for each point
        float[] points = path.approximate(0.5f);
        int count = 1;
        while (count < points.length / 3 && points[count * 3] > points[(count - 1) * 3]) {
            count++;
        }
        boolean close = forceClosed && count > 1
                && (points[1] != points[count * 3 - 2] || points[2] != points[count * 3 - 1]);
        int size = close ? count + 1 : count;
        xs = new float[size];
        ys = new float[size];
        at = new float[size];
        for (int i = 0; i < size; i++) {
            int p = i < count ? i : 0;
            xs[i] = points[p * 3 + 1];
            ys[i] = points[p * 3 + 2];
            at[i] = i == 0 ? 0 : at[i - 1] + (float) Math.hypot(xs[i] - xs[i - 1], ys[i] - ys[i - 1]);
        }
    }

    @Implementation
    protected float getLength() {
        return at.length == 0 ? 0 : at[at.length - 1];
    }

    @Implementation
    protected boolean getPosTan(float distance, float[] pos, float[] tan) {
        if (at.length < 2 || getLength() == 0) {
            return false;
        }
        float d = Math.max(0, Math.min(distance, getLength()));
        int i = 1;
        while (i < at.length - 1 && at[i] < d) {
            i++;
        }
        float part = at[i] - at[i - 1];
        float t = part == 0 ? 0 : (d - at[i - 1]) / part;
        if (pos != null) {
            pos[0] = xs[i - 1] + (xs[i] - xs[i - 1]) * t;
            pos[1] = ys[i - 1] + (ys[i] - ys[i - 1]) * t;
        }
        if (tan != null && part != 0) {
            tan[0] = (xs[i] - xs[i - 1]) / part;
            tan[1] = (ys[i] - ys[i - 1]) / part;
        }
        return true;
    }
}
