/*
 * Shows the static about screen: the about layout under a titled action bar, with no other
 * behaviour.
 */
package com.galmefen;

import android.os.Bundle;

import com.galmefen.base.ActionBarActivity;

/**
 * 关于我们
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setActionBarTitle(R.string.title_activity_about_text);
	}
}
