/*
 * Shows the signed-in user's name, phone and balance from the "isLogin" preferences, and opens
 * other screens from six entries. onCreateView binds the views and gives every entry one shared
 * listener. onResume fills the texts each time the page returns, so the views must exist before it
 * runs. getMoney serves both the balance text and the extra handed to PhoneMoneyActivity, so both
 * always carry the same whole number.
 */
package com.galmefen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmefen.AddFriendFromeNotes;
import com.galmefen.HaoyouListActivity;
import com.galmefen.PhoneMoneyActivity;
import com.galmefen.QianbaoActivity;
import com.galmefen.QuanziActivity;
import com.galmefen.R;
import com.galmefen.ShezhiActivity;

/**
 * “我的”页：登录时保存的用户信息，以及钱包、圈子、好友等入口
 */
public class SelfFragment extends Fragment {

	private View rootView;
	/**
	 * Bound in onCreateView and filled in onResume; using them before the view is created would
	 * fail.
	 */
	private TextView name, phone, money;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_self, container, false);
		name = (TextView) rootView.findViewById(R.id.self_name);
		phone = (TextView) rootView.findViewById(R.id.self_phone);
		money = (TextView) rootView.findViewById(R.id.self_money);
		// All six entries share one listener, which tells them apart by view id.
		rootView.findViewById(R.id.self_qianbao).setOnClickListener(clickListener);
		rootView.findViewById(R.id.self_quanzi).setOnClickListener(clickListener);
		rootView.findViewById(R.id.self_haoyou).setOnClickListener(clickListener);
		rootView.findViewById(R.id.self_shezhi).setOnClickListener(clickListener);
		rootView.findViewById(R.id.self_phonemoney).setOnClickListener(clickListener);
		rootView.findViewById(R.id.self_addfriend).setOnClickListener(clickListener);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到本页都重新读取，登录后保存的信息随时可见
		SharedPreferences sp = getPrefs();
		name.setText(sp.getString("name", ""));
		phone.setText(sp.getString("phonenum", ""));
		// getMoney reads the preferences again rather than using sp, but it reads the same
		// "isLogin" file.
		money.setText("铂隆币：" + getMoney());
	}

	private SharedPreferences getPrefs() {
		// Private mode keeps the file to this app. The call needs an attached activity; it is
		// reached only from onResume and from clicks.
		return getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
	}

	/** 保存的余额，取整数部分；没有或不是数字时为0 */
	private int getMoney() {
		try {
			// The balance is stored as a string. Parsing it as a double accepts decimals, and the
			// cast drops the fraction toward zero: "12.9" gives 12 and "-3.5" gives -3. The cast
			// clamps values beyond int range to Integer.MAX_VALUE or MIN_VALUE, and a missing key
			// reads as "0".
			return (int) Double.parseDouble(getPrefs().getString("money", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.self_qianbao:
				intent = new Intent(getActivity(), QianbaoActivity.class);
				break;
			case R.id.self_quanzi:
				intent = new Intent(getActivity(), QuanziActivity.class);
				break;
			case R.id.self_haoyou:
				intent = new Intent(getActivity(), HaoyouListActivity.class);
				break;
			case R.id.self_shezhi:
				intent = new Intent(getActivity(), ShezhiActivity.class);
				break;
			case R.id.self_phonemoney:
				intent = new Intent(getActivity(), PhoneMoneyActivity.class);
				// PhoneMoneyActivity gets the balance as an int extra under "money", the same
				// truncated value this page shows.
				intent.putExtra("money", getMoney());
				break;
			case R.id.self_addfriend:
				intent = new Intent(getActivity(), AddFriendFromeNotes.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};
}
