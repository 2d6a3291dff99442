/*
 * Guide overlay tests drawn with native graphics, so pixels read from a bitmap are really drawn.
 * One checks that the overlay fills all of its area inside a padded parent; the other checks where
 * an indicator sits after a path move followed by a bounce.
 */
package zenvivik.com.cn.superattention2.home;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import zenvivik.com.cn.superattention2.AppHost;
import zenvivik.com.cn.superattention2.ui.guide.Guider;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;

/** The guide overlay of the training screens, drawn with real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuiderTest extends AppHost {
    /**
     * JUnit makes a new test instance per test, so each test gets its own overlay.
     */
    private final Guider guider = new Guider(RuntimeEnvironment.getApplication());

    @Test
    public void overlayInAPaddedParentDrawsAllOfItself() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.setPadding(40, 40, 40, 40);
        parent.addView(guider);
        guider.setBackgroundColor(Color.BLACK);
        // Inside a 280×180 parent with 40 px padding, the overlay gets (40, 40) to (240, 140). The
        // pixels at (50, 50) and (230, 130) sit near opposite corners of that area.
        parent.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 280, 180);
        Bitmap frame = Bitmap.createBitmap(280, 180, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(frame));
        assertEquals(Color.BLACK, frame.getPixel(50, 50));
        assertEquals(Color.BLACK, frame.getPixel(230, 130));
    }

    @Test
    public void bounceAfterAPathMoveKeepsItsPlace() {
        Indicator finger = guider.add(new RectF(10, 10, 30, 30), false);
        Path path = new Path();
        path.lineTo(100, 0);
        finger.moveBy(path);
        finger.bounce().syncTarget().start();
        idle(750);
        // (10 + 30) / 2 = 20 is the middle of the rect the indicator was added at, so after 750 ms
        // it must be back where it started.
        assertEquals(20f, finger.getBounds().centerX(), 0.01f);
    }
}
