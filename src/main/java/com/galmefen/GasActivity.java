/*
 * Shows the gas payment screen: its layout and action bar title, with no behaviour of its own
 * here.
 */
package com.galmefen;

import android.os.Bundle;

import com.galmefen.base.ActionBarActivity;

/**
 * 燃气缴费
 */
public class GasActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gas);
		setActionBarTitle(R.string.title_activity_gas_text);
	}
}
