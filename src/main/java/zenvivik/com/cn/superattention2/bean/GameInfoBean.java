/*
 * Game instruction data: a title with its icon resource, and two string arrays holding the
 * description lines and the control lines.
 */
package zenvivik.com.cn.superattention2.bean;

/**
 * 游戏说明信息bean
 */
public class GameInfoBean {
    public String title;//标题
    public int titleDrawableRes;//标题前的图标
    public String [] tvInfoText;//string array 每一条说明
    public String [] tvControlText;//操作说明

    /**
     * The no-arg constructor leaves the strings and arrays null and the icon resource 0 until they
     * are assigned.
     */
    public GameInfoBean(){

    }

    public GameInfoBean(String title, int titleDrawableRes, String [] tvInfoText, String [] tvControlText) {
        this.title = title;
        this.titleDrawableRes = titleDrawableRes;
        this.tvInfoText = tvInfoText;
        this.tvControlText = tvControlText;

    }

}
