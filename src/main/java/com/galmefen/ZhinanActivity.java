/*
 * Shows the user guide screen: its layout and action bar title, with no behaviour of its own here.
 */
package com.galmefen;

import android.os.Bundle;

import com.galmefen.base.ActionBarActivity;

/**
 * 操作指南
 */
public class ZhinanActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhinan);
		setActionBarTitle(R.string.title_activity_zhinan_text);
	}
}
