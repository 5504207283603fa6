/*
 * The views are built elsewhere and only moved in and out of the pager: instantiateItem adds the
 * view at a position and destroyItem removes it. For that reason each view must have no other
 * parent when its page is built.
 */
package com.galmefen.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页的适配器: one page per given view.
 */
public class LeadAdapter extends PagerAdapter {

	private List<View> data;

	public LeadAdapter(List<View> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = data.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
