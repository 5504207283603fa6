/*
 * Shows the heating payment screen: its layout and action bar title, with no behaviour of its own
 * here.
 */
package com.galmefen;

import android.os.Bundle;

import com.galmefen.base.ActionBarActivity;

/**
 * 暖气缴费
 */
public class NuanqiActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuanqi);
		setActionBarTitle(R.string.title_activity_nuanqi_text);
	}
}
