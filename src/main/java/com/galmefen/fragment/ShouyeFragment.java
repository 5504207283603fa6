/*
 * Builds the home screen: some entries start an activity directly, and others open a full-screen
 * chooser popup whose two buttons start payment screens. When the hosting activity's intent
 * carries the extra isRegister1 equal to "1", a second full-screen popup is built, shown once the
 * view is attached, and closed by anim_listener when its animation ends. The window and iv_anim
 * fields are shared by setPopupwindow, the posted Runnable and anim_listener, so setPopupwindow
 * has to run before the Runnable does.
 */
package com.galmefen.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galmefen.JiaoFeiOtherActivity;
import com.galmefen.JiaofeiActivity;
import com.galmefen.R;
import com.galmefen.ShangchengActivity;
import com.galmefen.TingcheActivity;

public class ShouyeFragment extends Fragment {
	private LinearLayout wuyejiaofei;
	private LinearLayout tingche;
	private LinearLayout shangcheng;
	private ImageView xizhuang;
	private PopupWindow popupWindow;
	private ImageButton jiaofei;
	private ImageButton fuwu;
	private ImageView back;
	private PopupWindow window;
	private ImageView iv_anim;
	private Animation animation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_shouye, container,false);
		wuyejiaofei = (LinearLayout) v.findViewById(R.id.fragment_shouye_wuyejiaofei);
		tingche = (LinearLayout) v.findViewById(R.id.fragment_shouye_stop_car);
		shangcheng = (LinearLayout) v.findViewById(R.id.fragment_shouye_mall);
		xizhuang = (ImageView) v.findViewById(R.id.fragment_shouye_xizhuang);
		wuyejiaofei.setOnClickListener(mainClickListener);
		tingche.setOnClickListener(mainClickListener);
		shangcheng.setOnClickListener(mainClickListener);
		xizhuang.setOnClickListener(mainClickListener);
		// This is null when the extra is absent; the null check below keeps equals from being
		// called on it, so only the exact string "1" shows the popup.
		String s = getActivity().getIntent().getStringExtra("isRegister1");
		System.out.println("fffffffffffff"+s);
		if(s != null && s.equals("1")){
			setPopupwindow();
			// Shown once the view is attached to the window, whose token the popup needs.
			v.post(new Runnable() {
				@Override
				public void run() {
					window.showAtLocation((View) v.findViewById(R.id.fragment_shouye_id),
							Gravity.CENTER, 0, 0);
					animation = AnimationUtils.loadAnimation(getActivity(), R.anim.qiandao_bolongbi_anim);
					iv_anim.startAnimation(animation);
					// The listener is attached right after startAnimation on the same thread,
					// before any frame runs, so onAnimationEnd still fires.
					animation.setAnimationListener(anim_listener);
				}
			});
		}
		return v;
	}

	/**
	 * Only the end callback acts: it dismisses the registration popup, so that popup stays up
	 * until the animation ends.
	 */
	private AnimationListener anim_listener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			window.dismiss();
		}
	};
	
	private void setPopupwindow() {
		ViewGroup group = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_register_bolongbi, null);
		window = new PopupWindow(group, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		iv_anim = (ImageView) group.findViewById(R.id.shouye_register_first);
		// An uncoloured ColorDrawable draws nothing, so the popup layout is shown over the screen
		// without a filled background.
		window.setBackgroundDrawable(new ColorDrawable());
		window.setFocusable(true);
		window.setOutsideTouchable(false);
	}

	private OnClickListener mainClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i =null;
			switch (v.getId()) {
			// This case and the xizhuang case do the same thing: build a fresh chooser popup and
			// centre it on the screen. The anchor is looked up in the activity, not in this
			// fragment's view, and with zero offsets it only supplies the window to attach to.
			case R.id.fragment_shouye_wuyejiaofei:
				setPopWindow();
				popupWindow.showAtLocation((View) getActivity().findViewById(R.id.fragment_shouye_sort),
						Gravity.CENTER, 0, 0);
				break;
			case R.id.fragment_shouye_mall:
				i = new Intent(getActivity(),ShangchengActivity.class);
				startActivity(i);
				break;
			case R.id.fragment_shouye_xizhuang:
				setPopWindow();
				popupWindow.showAtLocation((View) getActivity().findViewById(R.id.fragment_shouye_sort),
						Gravity.CENTER, 0, 0);
				break;
			case R.id.fragment_shouye_stop_car:
				i = new Intent(getActivity(),TingcheActivity.class);
				startActivity(i);
				break;
			}
		}
	};

	/**
	 * Inflates a new chooser layout and a new PopupWindow on every call, replacing popupWindow,
	 * and wires its three views to l_select.
	 */
	private void setPopWindow() {
		ViewGroup group = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_wuye_sort, null);
		jiaofei = (ImageButton) group.findViewById(R.id.shouye_wuye_jiaofei);
		fuwu = (ImageButton) group.findViewById(R.id.shouye_wuye_fuwu);
		back = (ImageView) group.findViewById(R.id.frag_include_back);
		popupWindow = new PopupWindow(group, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Overrides the MATCH_PARENT height with the display height in pixels; the factor 1 leaves
		// it unchanged, e.g. a 1920 px tall display gives 1920.
		popupWindow.setHeight(display.getHeight() * 1);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		jiaofei.setOnClickListener(l_select);
		fuwu.setOnClickListener(l_select);
		back.setOnClickListener(l_select);

	}

	private OnClickListener l_select = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = null;
			switch (v.getId()) {
			// Only the back image closes the chooser; the other two cases start an activity and
			// leave it showing.
			case R.id.frag_include_back:
				popupWindow.dismiss();
				break;
			case R.id.shouye_wuye_jiaofei:
				 i = new Intent(getActivity(), JiaofeiActivity.class);
				startActivity(i);
				break;
			case R.id.shouye_wuye_fuwu:
				 i = new Intent(getActivity(),
						JiaoFeiOtherActivity.class);
				startActivity(i);
				break;
			}
		}
	};
}
