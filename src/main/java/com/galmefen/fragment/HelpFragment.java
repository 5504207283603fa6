/*
 * Help tab screen with four image buttons: offline map, about, guide and feedback. All four share
 * one click listener, which maps the clicked view's id to an Activity class and starts it.
 */
package com.galmefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmefen.AboutActivity;
import com.galmefen.AdviceActivity;
import com.galmefen.OffLineMapMyActivity;
import com.galmefen.R;
import com.galmefen.ZhinanActivity;

public class HelpFragment extends Fragment {

	private View rootView;
	private ImageView lixianditu;
	private ImageView guanyuwomen;
	private ImageView caozuozhinan;
	private ImageView jianyifankui;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_help, container,false);
		// Must run before the setOnClickListener calls below, since the four ImageView fields stay
		// null until findViewById has assigned them.
		initView();
		lixianditu.setOnClickListener(clickListener);
		guanyuwomen.setOnClickListener(clickListener);
		caozuozhinan.setOnClickListener(clickListener);
		jianyifankui.setOnClickListener(clickListener);
		return rootView;
	}
	
	private void initView() {
		lixianditu = (ImageView) rootView.findViewById(R.id.help_lixianditu);
		guanyuwomen = (ImageView) rootView.findViewById(R.id.help_guanyuwomen);
		caozuozhinan = (ImageView) rootView.findViewById(R.id.help_caozuozhinan);
		jianyifankui = (ImageView) rootView.findViewById(R.id.help_jianyifankui);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// Each case only chooses the target Activity class, and the single startActivity call
			// after the switch launches it.
			switch (v.getId()) {
			case R.id.help_lixianditu:
				intent = new Intent(getActivity(), OffLineMapMyActivity.class);
				break;
			case R.id.help_guanyuwomen:
				intent = new Intent(getActivity(), AboutActivity.class);
				break;
			case R.id.help_caozuozhinan:
				intent = new Intent(getActivity(), ZhinanActivity.class);
				break;
			case R.id.help_jianyifankui:
				intent = new Intent(getActivity(), AdviceActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};
}
