/*
 * Follows the same pattern as the plain action bar base, but the title goes into
 * include_title_color and the back handler is named back1. A missing view is logged, not thrown.
 */
package com.galmefen.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galmefen.R;

public class ActionBarColorActivity extends Activity {
	private TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setActionBarTitle(int resId) {
		try {
			tv = (TextView) findViewById(R.id.include_title_color);
			tv.setText(resId);
		} catch (Exception e) {
			Log.e("示例", "请检查是否在布局中include了include_actionbar");
		}
	}
	
	public void back1(View v) {
		finish();
	}
}
