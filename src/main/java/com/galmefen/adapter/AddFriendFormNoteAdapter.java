/*
 * Backs a list of people, where each row shows an avatar, a name and an add button. getView reuses
 * recycled rows through a holder kept in the row's plain tag, and it stores the row position on
 * the button and under a keyed row tag. Tapping add writes the "等待验证" text into the person and
 * into the button, so later binds show it.
 */
package com.galmefen.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmefen.R;
import com.galmefen.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class AddFriendFormNoteAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Person> name = new ArrayList<Person>();
	private int position1;

	public AddFriendFormNoteAdapter(Context context) {
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		return name.size();
	}

	@Override
	public Person getItem(int position) {

		return name.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Appends at the end of the list, not the front, then refreshes the list view.
	 */
	public void addTop(List<Person> data) {

		name.addAll(data);
		notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addfriend_adapter_layout,
					null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		final Person p = (Person) getItem(position);
		// A person without a bitmap gets the default upload avatar, so a recycled row never keeps
		// a previous row's avatar.
		if (p.getIv() != null) {
			holderView.iv.setImageBitmap(p.getIv());
		} else {
			holderView.iv.setImageResource(R.drawable.touxiang_upload);
		}
		holderView.name.setText(p.getName());

		// This tag is read back on click to find which person to mark.
		holderView.add.setTag(position);

		holderView.add.setOnClickListener(new OnConvertViewClickListener(
				convertView, R.id.addfriend_layout_add) {
			@Override
			public void onClickCallBack(View registedView, int... positionIds) {
				// The position comes from the clicked view's own tag, not from the positionIds
				// passed in; for row 3 the tag is 3, so name.get(3) is updated.
				position1 = (Integer) registedView.getTag();
				name.get(position1).setAdd("等待验证");
				((TextView) registedView).setText(name.get(position1).getAdd());
			}
		});

		convertView.setTag(R.id.addfriend_layout_add, position);
		// Set on every bind from the row's own person, so a recycled row does not show another
		// row's "等待验证" and a requested row keeps it.
		holderView.add.setText(p.getAdd() == null ? "添加" : p.getAdd());
		return convertView;
	}

	/**
	 * Before calling onClickCallBack, collects the Integer tags stored on the row under each given
	 * key; for addfriend_layout_add that is the position set in getView. A missing tag makes the
	 * unboxing cast throw.
	 */
	public abstract class OnConvertViewClickListener implements
			View.OnClickListener {
		private View convertView;
		private int[] positionIds;

		public OnConvertViewClickListener(View convertView, int... positionIds) {
			this.convertView = convertView;
			this.positionIds = positionIds;
		}

		/**
		 * Keyed view tags (getTag with an id) exist from API level 4, which this annotation marks.
		 */
		@TargetApi(Build.VERSION_CODES.DONUT)
		@Override
		public void onClick(View v) {

			int len = positionIds.length;
			int[] positions = new int[len];
			for (int i = 0; i < len; ++i) {

				positions[i] = (Integer) convertView.getTag(positionIds[i]);
			}
			onClickCallBack(v, positions);
		}

		public abstract void onClickCallBack(View registedView,
				int... positionIds);
	}

	class HolderView {

		private TextView name, add;
		private ImageView iv;

		public HolderView(View v) {
			iv = (ImageView) v.findViewById(R.id.addfriend_layout_image);
			name = (TextView) v.findViewById(R.id.addfriend_layout_name);
			add = (TextView) v.findViewById(R.id.addfriend_layout_add);
		}

	}

}
