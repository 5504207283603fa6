/*
 * Shows recharge records in a list, one row per entity in the list given to the constructor.
 * getView inflates the row layout only when no recycled view is passed in. It keeps the row's
 * three text views in a holder stored as the view's tag and fills them from the entity at that
 * position.
 */
package com.galmefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmefen.R;
import com.galmefen.entity.ChongZhiJiLuEntity;

import java.util.List;

/**
 * 充值记录
 */
public class ChongZhiJiLuAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference. getCount and getItem read it directly, so it must not
	 * be null.
	 */
	private List<ChongZhiJiLuEntity> data;
	private LayoutInflater flater;

	public ChongZhiJiLuAdapter(Context c, List<ChongZhiJiLuEntity> list) {
		data = list;
		flater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ChongZhiJiLuEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;

		if (convertView == null) {
			convertView = flater.inflate(R.layout.adapter_chongzhi_jilu, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		ChongZhiJiLuEntity entity = getItem(position);
		// The amount gets a leading plus sign, so money "50" shows as "+50". The balance line gets
		// the "余额:" prefix.
		holderView.money.setText("+" + entity.getMoney());
		holderView.time.setText(entity.getTime());
		holderView.zong_money.setText("余额:" + entity.getZong_money());

		return convertView;
	}

	/**
	 * Lookups run once per inflated row, so recycled rows skip findViewById.
	 */
	class HolderView {
		private TextView money, time, zong_money;

		public HolderView(View v) {
			money = (TextView) v.findViewById(R.id.adapter_chongzhi_jilu_chongzhi);
			time = (TextView) v.findViewById(R.id.adapter_chongzhi_jilu_time);
			zong_money = (TextView) v.findViewById(R.id.adapter_chongzhi_jilu_yue);
		}
	}
}
