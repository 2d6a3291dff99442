package zenvivik.com.cn.superattention2.bean;

import zenvivik.com.cn.superattention2.listener.OnStartListener;

/**
 * 上课准备提示 弹出框的 item信息bean
 */
public class AlertPopBean {
    /**
     * Resource ids are plain ints, so zero means no resource was set.
     */
    public int btnRes;//button要显示的资源
    public String content;//button下
    public int bgColor;//stateListAnimator的bg color
    /**
     * The callback may be null when the no-argument constructor is used.
     */
    public OnStartListener onStartListener;//回调

    public AlertPopBean(){

    }

    /**
     * 构造上课的后者弹出框的数据
     * @param btnRes
     * @param content
     * @param bgColor
     * @param onStartListener
     */
    public AlertPopBean(int btnRes, String content, int bgColor, OnStartListener onStartListener) {
        this.btnRes = btnRes;
        this.content = content;
        this.bgColor = bgColor;
        this.onStartListener = onStartListener;
    }
}
