/*
 * Shows a screen of four image buttons and opens a separate activity for whichever one is tapped.
 * onCreate inflates the layout, sets the title, looks up the four images and attaches one shared
 * listener, which picks the target activity from the tapped view's id.
 */
package com.galmefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.galmefen.base.ActionBarActivity;

public class ZhoubianActivity extends ActionBarActivity {
	private ImageView jiayouzhan, meishi, bianlidian, gongce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhoubian);
		setActionBarTitle(R.string.shouye_fuwu_zhoubian_title);
		// The views must be looked up before the listeners are attached below, or the fields are
		// still null.
		initView();
		jiayouzhan.setOnClickListener(nearbyClickListener);
		meishi.setOnClickListener(nearbyClickListener);
		bianlidian.setOnClickListener(nearbyClickListener);
		gongce.setOnClickListener(nearbyClickListener);

	}

	private void initView() {
		jiayouzhan = (ImageView) findViewById(R.id.shouye_fuwu_zhoubian_jiayouzhan);
		meishi = (ImageView) findViewById(R.id.shouye_fuwu_zhoubian_meishi);
		bianlidian = (ImageView) findViewById(R.id.shouye_fuwu_zhoubian_bianlidian);
		gongce = (ImageView) findViewById(R.id.shouye_fuwu_zhoubian_cesuo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zhoubian, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	/**
	 * One listener serves all four images, and the switch on the view id decides which activity
	 * the intent names; for example, tapping the cesuo image opens GongceActivity.
	 */
	private View.OnClickListener nearbyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = null;
			switch (v.getId()) {
			case R.id.shouye_fuwu_zhoubian_jiayouzhan:
				i = new Intent(ZhoubianActivity.this, JiayouzhanActivity.class);
				break;
			case R.id.shouye_fuwu_zhoubian_meishi:
				i = new Intent(ZhoubianActivity.this, MeishiActivity.class);
				break;
			case R.id.shouye_fuwu_zhoubian_bianlidian:
				i = new Intent(ZhoubianActivity.this, BianlidianActivity.class);
				break;
			case R.id.shouye_fuwu_zhoubian_cesuo:
				i = new Intent(ZhoubianActivity.this, GongceActivity.class);
				break;
			default:
				break;
			}
			startActivity(i);

		}
	};
}
