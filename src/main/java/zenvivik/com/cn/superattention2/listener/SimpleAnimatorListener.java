package zenvivik.com.cn.superattention2.listener;

import android.animation.AnimatorListenerAdapter;

/**
 * 属性动画监听, 只需重写用到的回调
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
