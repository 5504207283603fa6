/*
 * Settings screen that routes taps on its four controls through one shared click listener: opening
 * an item screen, clearing local data, opening address management, or logging out. onCreate
 * registers the activity with ExitApplication and binds the views before any click can arrive, and
 * the back handler returns to HomeActivity.
 */
package com.galmefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmefen.application.ExitApplication;
import com.galmefen.base.ActionBarActivity;
import com.galmefen.util.CleanSetting;
import com.galmefen.util.ToastUtil;

public class ShezhiActivity extends ActionBarActivity{

	private TextView xinxishezhi;
	private TextView clean;
	private TextView address;
	private Button backLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		setActionBarTitle(R.string.wo_shezhi);
		ExitApplication.getInstance().addActivity(this);
		initView();
	}

	@Override
	public void back(View v) {
		super.back(v);
		// After the base back handling, HomeActivity is started explicitly so the back arrow opens
		// the home screen.
		Intent intent=new Intent(this,HomeActivity.class);
		startActivity(intent);
	}
	
	private void initView() {
		xinxishezhi=(TextView) findViewById(R.id.wo_shezhi_xinxishezhi);
		clean=(TextView) findViewById(R.id.wo_shezhi_clean);
		address=(TextView) findViewById(R.id.wo_shezhi_address);
		
		backLogin=(Button) findViewById(R.id.wo_shezhi_back);
	
		backLogin.setOnClickListener(listener);
		xinxishezhi.setOnClickListener(listener);
		clean.setOnClickListener(listener);
		address.setOnClickListener(listener);
	}
	
	/**
	 * All four views share this listener, and it dispatches on the clicked view's id.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wo_shezhi_xinxishezhi:
				Intent intent=new Intent(ShezhiActivity.this, ShezhiItemActivity.class);
				// The extra value 1 is the case ShezhiItemActivity's initFragment matches to add
				// SetQuanziFragment; any other value adds no fragment.
				intent.putExtra("fragment", 1);
				startActivity(intent);
				break;
			case R.id.wo_shezhi_clean:
				// Internal cache is cleared before shared preferences, and the toast shows only
				// after both calls return.
				CleanSetting.cleanInternalCache(ShezhiActivity.this);

				CleanSetting.cleanSharedPreference(ShezhiActivity.this);
				ToastUtil.show(ShezhiActivity.this, "清理缓存完成");
				break;
			case R.id.wo_shezhi_address:
				Intent intent1=new Intent(ShezhiActivity.this, AddressManagerActivity.class);
				startActivity(intent1);
				break;
			case R.id.wo_shezhi_back:
				// The login screen is requested before exit() runs on the ExitApplication
				// singleton, with which this activity registered itself in onCreate.
				Intent intent2=new Intent(ShezhiActivity.this, LoginActivity.class);
				startActivity(intent2);
				ExitApplication.getInstance().exit();
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shezhi, menu);
		return true;
	}

}
