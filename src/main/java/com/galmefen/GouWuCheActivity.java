/*
 * Shows the shopping cart screen: its layout and action bar title, with no behaviour of its own
 * here.
 */
package com.galmefen;

import android.os.Bundle;

import com.galmefen.base.ActionBarActivity;

/**
 * 购物车
 */
public class GouWuCheActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gouwuche);
		setActionBarTitle(R.string.title_activity_gouwuche_text);
	}
}
