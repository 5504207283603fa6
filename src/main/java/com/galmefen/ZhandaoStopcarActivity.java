/*
 * Runs a parking screen with two pickers, hours 01 to 24 and minutes 00 to 59, each showing a
 * toast for the picked value. Two tab texts switch which of two layouts is visible and swap their
 * backgrounds, and the confirm text calls PayParent.pay with empty strings. Six one-character
 * fields share one TextWatcher that moves focus to the next field once a character is typed. The
 * watcher tells the fields apart by which one has focus, and it detaches from each field as focus
 * leaves it.
 */
package com.galmefen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmefen.base.ActionBarActivity;
import com.galmefen.base.PayParent;
import com.galmefen.view.PickerView;
import com.galmefen.view.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ZhandaoStopcarActivity extends ActionBarActivity {

	private PickerView minute_pv, second_pv;
	private TextView minute_tv, second_tv;
	private EditText num1, num2, num3, num4, num5, num6;
	private TextView bochehao, dianzibiaoqian;
	private boolean isChecked = true;
	private LinearLayout bochehao_layout, dianzibiaoqian_layout;
	private List<String> data = new ArrayList<String>();
	private List<String> seconds = new ArrayList<String>();
	private TextView bochehao_queren;
	private PayParent p;
	/**
	 * Cursor range saved from num6 when its last character is typed; 0 until then.
	 */
	private int selectionStart;
	private int selectionEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhandao_stop_car);
		setActionBarTitle(R.string.shouye_tingche_zhandaotingche_title);
		
		p = new PayParent(this, this);
		initView();
		// One watcher serves all six fields; afterTextChanged finds the field being edited by
		// checking which one is focused.
		num1.addTextChangedListener(tw);
		num2.addTextChangedListener(tw);
		num3.addTextChangedListener(tw);
		num4.addTextChangedListener(tw);
		num5.addTextChangedListener(tw);
		num6.addTextChangedListener(tw);
		minute_tv.setText("小时");
		second_tv.setText("分");
		// Hours run 01 to 24 and minutes 00 to 59, zero-padded to two digits. For example, 7
		// becomes "07" and 12 stays "12".
		for (int i = 1; i <= 24; i++) {
			data.add(i < 10 ? "0" + i : "" + i);
		}
		for (int i = 0; i < 60; i++) {
			seconds.add(i < 10 ? "0" + i : "" + i);
		}

		minute_pv.setData(data);
		minute_pv.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				Toast.makeText(ZhandaoStopcarActivity.this, "选择了 " + text + " 时", Toast.LENGTH_SHORT).show();
			}
		});

		second_pv.setData(seconds);
		second_pv.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				Toast.makeText(ZhandaoStopcarActivity.this, "选择了 " + text + " 分", Toast.LENGTH_SHORT).show();
			}
		});
		bochehao.setOnClickListener(select_listener);
		dianzibiaoqian.setOnClickListener(select_listener);
		bochehao_queren.setOnClickListener(select_listener);
	}

	/**
	 * Each tab shows its own layout, hides the other and gives itself the selected background.
	 */
	private OnClickListener select_listener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zhandaostopcar_bochehao:
				dianzibiaoqian.setBackgroundResource(R.drawable.bochehao_btn);
				bochehao.setBackgroundResource(R.drawable.bochehao_btn_selected);
				bochehao_layout.setVisibility(View.VISIBLE);
				dianzibiaoqian_layout.setVisibility(View.GONE);
				break;
			case R.id.zhandaostopcar_dianzibiaoqian:
				dianzibiaoqian.setBackgroundResource(R.drawable.bochehao_btn_selected);
				bochehao.setBackgroundResource(R.drawable.bochehao_btn);
				dianzibiaoqian_layout.setVisibility(View.VISIBLE);
				bochehao_layout.setVisibility(View.GONE);
				break;
			case R.id.zhandaostopcar_bochehao_queren_btn:
				// Passes the confirm view as anchor and an empty string for each of the five text
				// arguments.
				p.pay(bochehao_queren, "", "", "", "", "");
				break;
			}

		}
	};

	private void initView() {
		minute_pv = (PickerView) findViewById(R.id.minute_pv);
		second_pv = (PickerView) findViewById(R.id.second_pv);
		minute_tv = (TextView) findViewById(R.id.minute_tv);
		second_tv = (TextView) findViewById(R.id.second_tv);
		num1 = (EditText) findViewById(R.id.zhandaotingche_bochehao_num1);
		num2 = (EditText) findViewById(R.id.zhandaotingche_bochehao_num2);
		num3 = (EditText) findViewById(R.id.zhandaotingche_bochehao_num3);
		num4 = (EditText) findViewById(R.id.zhandaotingche_bochehao_num4);
		num5 = (EditText) findViewById(R.id.zhandaotingche_bochehao_num5);
		num6 = (EditText) findViewById(R.id.zhandaotingche_bochehao_num6);
		bochehao = (TextView) findViewById(R.id.zhandaostopcar_bochehao);
		dianzibiaoqian = (TextView) findViewById(R.id.zhandaostopcar_dianzibiaoqian);
		bochehao_layout = (LinearLayout) findViewById(R.id.zhandaostopcar_layout1);
		dianzibiaoqian_layout = (LinearLayout) findViewById(R.id.zhandaostopcar_layout2);
		bochehao_queren = (TextView) findViewById(R.id.zhandaostopcar_bochehao_queren_btn);
	}

	TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only a one-character result advances focus; e.g. typing "A" into num2 moves focus to
			// num3 and detaches the watcher from num2, so later edits there no longer move focus.
			if (s.toString().length() == 1) {
				if (num1.isFocused()) {
					num1.clearFocus();
					num2.requestFocus();
					num1.removeTextChangedListener(tw);
				} else if (num2.isFocused()) {
					num2.clearFocus();
					num3.requestFocus();
					num2.removeTextChangedListener(tw);
				} else if (num3.isFocused()) {
					num3.clearFocus();
					num4.requestFocus();
					num3.removeTextChangedListener(tw);
				} else if (num4.isFocused()) {
					num4.clearFocus();
					num5.requestFocus();
					num4.removeTextChangedListener(tw);
				} else if (num5.isFocused()) {
					num5.clearFocus();
					num6.requestFocus();
					num5.removeTextChangedListener(tw);
				} else if (num5.isFocused()) {
					num5.clearFocus();
					num6.requestFocus();
				} else if (num6.isFocused() && num6.getText().toString().length() == 1) {
					num6.clearFocus();
					selectionStart = num6.getSelectionStart();// 获取光标所在的位置
					selectionEnd = num6.getSelectionEnd();
					num6.removeTextChangedListener(tw);
					if (!TextUtils.isEmpty(num6.getText()) && selectionStart == selectionEnd) {
						num6.setText(s); // 设置被监听文本框的内容
						num6.setSelection(selectionStart); // 设置光标位置
					}
					num6.setSelection(selectionStart); // 设置光标位置
				}
			}
			// This runs after every change in any field still watched. selectionStart holds the
			// last cursor position saved from num6 and is 0 until that branch has run; it is kept
			// within num6's text, which may have been cleared since.
			num6.setSelection(Math.min(selectionStart, num6.length())); // 设置光标位置

		}
	};
}
