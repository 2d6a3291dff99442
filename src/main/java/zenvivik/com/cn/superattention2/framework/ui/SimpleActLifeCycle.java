/*
 * Implements the IActLifeCycle callbacks from onCreate to onDestroy with empty bodies, so a
 * subclass overrides only the steps it needs.
 */
package zenvivik.com.cn.superattention2.framework.ui;

import android.os.Bundle;

/**
 * 生命周期回调的空实现, 只需重写用到的方法
 */
public abstract class SimpleActLifeCycle implements IActLifeCycle {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}
}
