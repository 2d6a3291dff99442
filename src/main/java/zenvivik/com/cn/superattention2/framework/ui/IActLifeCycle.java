package zenvivik.com.cn.superattention2.framework.ui;

import android.os.Bundle;

/**
 * 活动界面生命周期需要操作的方法
 */
public interface IActLifeCycle {
	/**
	 * 加载Activity的视图, 对View视图进行初始化
	 * @param savedInstanceState 回传参数
	 */
	void onCreate(Bundle savedInstanceState);
	
	/**
	 * 启动视图
	 */
	void onStart();
	
	/**
	 *  唤醒界面
	 */
	void onResume();
	
	/**
	 * 暂停界面
	 */
	void onPause();
	
	/**
	 * 停止界面
	 */
	void onStop();
	
	/**
	 * 释放资源
	 */
	void onDestroy();
}
