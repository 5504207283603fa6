/*
 * Chat list adapter that inflates one row layout per new view and caches its four child views in a
 * HolderView stored as the view's tag, so recycled rows skip the lookups.
 */
package com.galmefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmefen.R;
import com.galmefen.entity.Msg;

import java.util.List;

/**
 * 聊天消息的适配器: a type 0 message shows in the row's left part, a type 1 message in the right
 * part; the other part is hidden.
 */
public class MsgAdapter extends ArrayAdapter<Msg> {

	private int resourceId;

	public MsgAdapter(Context context, int resource, List<Msg> objects) {
		super(context, resource, objects);
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Msg msg = getItem(position);
		HolderView holderView;
		if (convertView == null) {
			// Inflated with no parent, so the root layout parameters in the row layout are not
			// resolved against the list.
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Both branches set both visibilities because a recycled row may still show the other side
		// from its previous message.
		if (msg.getType() == 0) {
			holderView.leftLayout.setVisibility(View.VISIBLE);
			holderView.rightLayout.setVisibility(View.GONE);
			holderView.leftMsg.setText(msg.getContent());
		} else {
			// Any type other than 0, not only 1, lands here.
			holderView.leftLayout.setVisibility(View.GONE);
			holderView.rightLayout.setVisibility(View.VISIBLE);
			holderView.rightMsg.setText(msg.getContent());
		}
		return convertView;
	}

	/**
	 * Looks up the row's left and right containers and their text views once per inflated row.
	 */
	class HolderView {
		private View leftLayout, rightLayout;
		private TextView leftMsg, rightMsg;

		public HolderView(View v) {
			leftLayout = v.findViewById(R.id.quanzichat_left_layout);
			rightLayout = v.findViewById(R.id.quanzichat_right_layout);
			leftMsg = (TextView) v.findViewById(R.id.quanzichat_left_msg);
			rightMsg = (TextView) v.findViewById(R.id.quanzichat_right_msg);
		}
	}
}
