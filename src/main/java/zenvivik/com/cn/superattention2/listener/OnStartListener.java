package zenvivik.com.cn.superattention2.listener;

/**
 * 开始训练的回调
 */
public interface OnStartListener
{
    /**
     * 点击 "开始训练"
     */
    void onStart();
}
