/*
 * Pages fragments in a ViewPager under three fixed titles, each drawn with an icon. Fragments can
 * be added one at a time or the whole list can be swapped. A swap first removes every current
 * fragment from the FragmentManager and runs that transaction at once. getItemPosition returns
 * POSITION_NONE, so the pager drops and re-requests every page after notifyDataSetChanged.
 */
package com.galmefen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;

import com.galmefen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯中的适配器
 * 
 */
public class ZiXunPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager fm;
	private List<Fragment> data;
	private Context c;
	/**
	 * Only three titles exist, so getPageTitle throws for any position past 2.
	 */
	private String titleData[] = { "最新资讯", "在线咨询", "答复" };

	public ZiXunPagerAdapter(FragmentManager fm, Context c) {
		super(fm);
		this.fm = fm;
		this.c = c;
		data = new ArrayList<Fragment>();
	}

	/**
	 * Adds the fragment without notifying the pager.
	 */
	public void addFragment(Fragment f) {
		data.add(f);
	}

	public void addFragment(List<Fragment> list) {
		if (this.data != null) {
			// FragmentPagerAdapter looks up an existing fragment by its item-id tag before calling
			// getItem. Without this removal, the old fragments would come back at those positions.
			// executePendingTransactions applies the removal immediately.
			FragmentTransaction ft = this.fm.beginTransaction();
			for (Fragment f : this.data) {
				ft.remove(f);
			}
			ft.commit();
			this.fm.executePendingTransactions();
		}
		// Takes the caller's list by reference.
		this.data = list;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the same list object and copies the entries in, once the old fragments have left the
	 * manager as in addFragment(List).
	 */
	public void setData(List<Fragment> list) {
		addFragment(this.data);
		this.data.clear();
		this.data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// No page is ever reported as unchanged, so every notifyDataSetChanged rebuilds all pages.
		return FragmentPagerAdapter.POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The leading space is a placeholder that the image span below covers.
		SpannableStringBuilder ssb = new SpannableStringBuilder(" " + titleData[position]);

		Drawable myDrawable = c.getResources().getDrawable(R.drawable.zan);
		myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.GREEN);

		// The icon covers index 0, and the text from index 1 to the end is green at 1.2 times
		// size. So "最新资讯" becomes the icon followed by four green, enlarged characters.
		ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(fcs, 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new RelativeSizeSpan(1.2f), 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ssb;
	}
}
