package zenvivik.com.cn.superattention2.listener;

/**
 * 显示左侧详细信息ppw中的二级菜单-选择难度
 */
public interface OnLevelSelectedListener
{
    /**
     * 难度条中的level
     * @param level
     */
    void onLevelSelected(int level);
}
