/*
 * Shows the activity_sortfood layout and adds no behaviour of its own.
 */
package com.galmefen;

import android.app.Activity;
import android.os.Bundle;

public class SortFoodActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sortfood);
	}

}
