/*
 * Lists friends, showing an avatar and a user name on each row. The adapter owns its list: both
 * addFriend overloads and setData change it and then call notifyDataSetChanged so the list view
 * redraws. getView recycles row views through a tagged holder and binds the friend at each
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
import com.galmefen.app.Friend;
import com.galmefen.util.VolleyImageLoader;
import com.galmefen.view.Myroundcacheimageview;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private List<Friend> data = new ArrayList<>();
	private VolleyImageLoader loader;

	public FriendListAdapter(Context context) {
		flater = LayoutInflater.from(context);
		loader = new VolleyImageLoader();
	}

	/**
	 * Appends the whole batch after the existing rows.
	 */
	public void addFriend(List<Friend> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Inserts the single friend at index 0, so it shows as the first row.
	 */
	public void addFriend(Friend f) {
		data.add(0, f);
		notifyDataSetChanged();
	}

	/**
	 * Clears and refills the same list object, so a reference obtained from getData stays current.
	 */
	public void setData(List<Friend> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live internal list. Edits made through it are not seen by the list view until
	 * notifyDataSetChanged runs.
	 */
	public List<Friend> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Friend getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.friendlist_adapter, null);
			holderView = new HolderView(convertView);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// Both fields are set on every bind, so a recycled row never keeps the previous friend's
		// avatar or name.
		Friend f = data.get(position);
		holderView.iv.setImageUrl(f.getPortraitUri());
		holderView.name.setText(f.getUserName());
		return convertView;
	}

	class HolderView {
		private Myroundcacheimageview iv;
		private TextView name;

		public HolderView(View v) {
			iv = (Myroundcacheimageview) v.findViewById(R.id.friendlist_imageload);
			name = (TextView) v.findViewById(R.id.friendlist_name);
		}
	}
}
