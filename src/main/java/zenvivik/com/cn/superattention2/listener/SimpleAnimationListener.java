/*
 * Implements all three Animation.AnimationListener callbacks as no-ops, so a subclass overrides
 * only the one it needs, such as onAnimationEnd.
 */
package zenvivik.com.cn.superattention2.listener;

import android.view.animation.Animation;

/**
 * 补间动画监听, 只需重写用到的回调
 */
public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
