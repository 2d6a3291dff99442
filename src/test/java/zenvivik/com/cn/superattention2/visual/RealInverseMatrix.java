package zenvivik.com.cn.superattention2.visual;

import android.graphics.Matrix;
import android.graphics.RenderNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderNodeQ;

/**
 * Plays the host's part for views scaled to nothing (an exploded tile): where a view's transform
 * cannot be inverted, Android takes the identity, so such a view only takes touches on its own
 * area; Robolectric's render node keeps the flat transform, and the view takes every touch.
 */
@Implements(value = RenderNode.class, isInAndroidSdk = false, minSdk = 29)
public class RealInverseMatrix extends ShadowRenderNodeQ {
    @Implementation
    @Override
    protected void getInverseMatrix(Matrix matrix) {
        getMatrix(matrix);
        if (!matrix.invert(matrix)) {
            matrix.reset();
        }
    }
}
