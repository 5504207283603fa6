/*
 * Offline map screen that takes everything but its action bar title from MapActivityBaseMy.
 */
package com.galmefen;

import android.os.Bundle;

import com.galmefen.base.MapActivityBaseMy;

/**
 * 离线地图
 */
public class OffLineMapMyActivity extends MapActivityBaseMy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.title_activity_offline_map_text);
	}
}
