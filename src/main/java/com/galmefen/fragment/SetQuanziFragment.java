/*
 * Shows a settings screen with a back image and three toggle buttons, and finishes the hosting
 * activity when the back image is tapped or whenever the fragment stops.
 */
package com.galmefen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.galmefen.R;

public class SetQuanziFragment extends Fragment {

	private ImageView iv;
	private ToggleButton xiaoxi;
	private ToggleButton yaoqing;
	private ToggleButton tixing;
	private View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_set_quanzi, container,false);
		// initView reads v, so the inflate above must come first, and it must run before the next
		// line, which would otherwise call setOnClickListener on a null iv.
		initView();
		iv.setOnClickListener(backClickListener);
		return v;
	}
	private void initView() {
		iv = (ImageView) v.findViewById(R.id.setquanzi_back);
		xiaoxi = (ToggleButton) v.findViewById(R.id.setquanzi_xiaoxi);
		yaoqing = (ToggleButton) v.findViewById(R.id.setquanzi_yaoqing);
		tixing = (ToggleButton) v.findViewById(R.id.setquanzi_tixing);
	}
	@Override
	public void onStop() {
		// Finishing here means that leaving this screen by any route, not only through the back
		// image, ends the hosting activity.
		getActivity().finish();
		super.onStop();
	}

	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			getActivity().finish();
		}
	};
}
