/*
 * getView reuses a recycled ImageView when the grid offers one and only builds and configures a
 * new one otherwise, then sets the drawable id at that position. getItem returns the id itself and
 * getItemId the position.
 */
package com.galmefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城折扣图片的适配器: one ImageView per drawable id.
 */
public class GridviewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount is 0 until setImages runs; the list passed in is kept as is, not
	 * copied.
	 */
	private List<Integer> images = new ArrayList<Integer>();

	public GridviewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the pictures; call before the adapter is attached or notify after.
	 */
	public void setImages(List<Integer> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Integer getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// Bounds adjustment and fit-center scaling are set once, on creation; recycled views
		// already carry them.
		if (convertView == null) {
			iv = new ImageView(context);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			iv = (ImageView) convertView;
		}
		iv.setImageResource(getItem(position));
		return iv;
	}
}
