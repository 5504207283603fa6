/*
 * Menu screen of payment categories. Four image buttons share one listener that maps the tapped
 * button's id to the matching activity and starts it. On creation the activity adds itself to the
 * shared ExitApplication instance, and it inflates its own options menu.
 */
package com.galmefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.galmefen.application.ExitApplication;
import com.galmefen.base.ActionBarActivity;

public class JiaofeiActivity extends ActionBarActivity {
	private ImageButton jiaofei;
	private ImageButton bujiao;
	private ImageButton gas;
	private ImageButton nuanqi;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the four buttons registered in onCreate use this listener, so one of the cases
			// sets i before startActivity runs.
			Intent i = null;
			switch (v.getId()) {
			case R.id.shouye_jiaofei_jiaofei:
				i = new Intent(JiaofeiActivity.this, WuyeJiaofeiActivity.class);
				break;
			case R.id.shouye_jiaofei_shuidian:
				 i = new Intent(JiaofeiActivity.this,
				 WaterMoneyActivity.class);
				break;
			case R.id.shouye_jiaofei_ranqi:
				i = new Intent(JiaofeiActivity.this, GasActivity.class);
				break;
			case R.id.shouye_jiaofei_nuanqi:
				i = new Intent(JiaofeiActivity.this, NuanqiActivity.class);
				break;
			default:
				break;
			}
			startActivity(i);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaofei);
		ExitApplication.getInstance().addActivity(this);
		setActionBarTitle(R.string.shouye_jiaofei_jiaofeititle);
		jiaofei = (ImageButton) findViewById(R.id.shouye_jiaofei_jiaofei);
		// The shuidian button is kept in a field named bujiao and opens WaterMoneyActivity.
		bujiao = (ImageButton) findViewById(R.id.shouye_jiaofei_shuidian);
		gas = (ImageButton) findViewById(R.id.shouye_jiaofei_ranqi);
		nuanqi = (ImageButton) findViewById(R.id.shouye_jiaofei_nuanqi);

		jiaofei.setOnClickListener(clickListener);
		bujiao.setOnClickListener(clickListener);
		gas.setOnClickListener(clickListener);
		nuanqi.setOnClickListener(clickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.jiaofei, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
}
