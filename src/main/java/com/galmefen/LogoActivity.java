/*
 * Runs a single delayed Runnable: onCreate schedules toLogin on the main-looper handler and
 * onDestroy withdraws it. As a result, the login screen opens only if the splash is still alive
 * when the delay ends.
 */
package com.galmefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 启动画面：停留片刻后进入登录页，并关闭自己
 */
public class LogoActivity extends Activity {
	// 启动画面停留的时间
	private static final long DELAY = 1500;
	/**
	 * Main-looper handler, so toLogin runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		handler.postDelayed(toLogin, DELAY);
	}

	private Runnable toLogin = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 提前退出时不再跳转
		handler.removeCallbacks(toLogin);
	}
}
