/*
 * Parking home screen whose four image buttons share one click listener, which opens the parking
 * screen, shows a ShowLoading popup for two of them, or toggles a small popup anchored above the
 * other button. The popup is rebuilt by setPopupwindow on each opening and tracked by
 * otherPopupClosed. Its two buttons use a second listener to open the consulting or nearby
 * screens. The back handler starts HomeActivity after the base back handling.
 */
package com.galmefen;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.galmefen.application.ExitApplication;
import com.galmefen.base.ActionBarActivity;
import com.galmefen.util.ShowLoading;

/**
 * 停车首页
 */
public class TingcheActivity extends ActionBarActivity{

	private ImageButton tingche;
	private ImageButton shangyestopcar;
	private ImageButton shequstopcar;
	private ImageButton other;

	/**
	 * These two buttons live in the popup layout and are reassigned each time the popup is built.
	 */
	private ImageButton zixun;
	private ImageButton zhoubian;
	private PopupWindow popupWindow;
	/**
	 * True while the popup is not showing; clicks on the other button flip it, so successive
	 * clicks alternately open and dismiss the popup.
	 */
	private boolean otherPopupClosed=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tingche);
		ExitApplication.getInstance().addActivity(this);
		setActionBarTitle(R.string.shouye_tingche_title);
		
		tingche=(ImageButton) findViewById(R.id.shouye_tingche_tingche);
		shangyestopcar=(ImageButton) findViewById(R.id.shouye_tingche_shangyestopcar);
		shequstopcar=(ImageButton) findViewById(R.id.shouye_tingche_shequstopcar);
		other=(ImageButton) findViewById(R.id.shouye_tingche_other);

		tingche.setOnClickListener(clickListener);
		shangyestopcar.setOnClickListener(clickListener);
		shequstopcar.setOnClickListener(clickListener);
		other.setOnClickListener(clickListener);
	}

	@Override
	public void back(View v) {
		super.back(v);
		Intent intent=new Intent(this,HomeActivity.class);
		startActivity(intent);
	}

	/**
	 * 创建pop
	 */
	private void setPopupwindow(){
		ViewGroup popupView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.tingche_other_popupwindow, null);
		popupWindow=new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		
		//找到控件
		zixun=(ImageButton) popupView.findViewById(R.id.shouye_tingche_zixun);
		zhoubian=(ImageButton) popupView.findViewById(R.id.shouye_tingche_zhoubian);
		
		//pop坐标参数
		popupView.measure(0, 0);
		// The measure(0, 0) call above passes unspecified specs, so these give the popup's natural
		// size before it is shown, which is needed to place it.
		int popupWidth=popupView.getMeasuredWidth();
		int popupHeight=popupView.getMeasuredHeight();
		int []location=new int[2];
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Touches outside do not close the popup, so in this code the toggle in clickListener is
		// what dismisses it.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);
		other.getLocationOnScreen(location);//other点击后在屏幕定点的坐标计算
		// The popup is centred horizontally over the other button and sits just above it; e.g. a
		// button at x=100 and 80 pixels wide with a 200-pixel popup gives x = 100 + 40 - 100 = 40,
		// and y is the button's top minus the popup height.
		popupWindow.showAtLocation(other, Gravity.NO_GRAVITY, location[0]+other.getWidth()/2-popupWidth/2, location[1]-popupHeight);
		
		///pop点击
		zixun.setOnClickListener(other_listener);
		zhoubian.setOnClickListener(other_listener);
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shouye_tingche_tingche://停车
				Intent tingche = new Intent(TingcheActivity.this, ZhandaoStopcarActivity.class);
				startActivity(tingche);
				break;
			case R.id.shouye_tingche_shangyestopcar:
				ShowLoading.initPopup(TingcheActivity.this, R.id.LinearLayout1_tingche);
				break;
			case R.id.shouye_tingche_shequstopcar:
				ShowLoading.initPopup(TingcheActivity.this, R.id.LinearLayout1_tingche);
				break;
			case R.id.shouye_tingche_other:
				if (otherPopupClosed) {
					setPopupwindow();
					// The button icon switches to its open-state image; the else branch restores
					// the closed-state image.
					other.setImageResource(R.drawable.new_tingche_other2);
					otherPopupClosed=false;
				} else {
					popupWindow.dismiss();
					other.setImageResource(R.drawable.new_tingche_other1);
					otherPopupClosed=true;
				}
				break;
			}
		}
	};
	
	/**
	 * Handles the two popup buttons, choosing the target screen by view id.
	 */
	private View.OnClickListener other_listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.shouye_tingche_zixun:
				intent = new Intent(TingcheActivity.this, StopCarZiXunActivity.class);
				break;
			case R.id.shouye_tingche_zhoubian:
				intent = new Intent(TingcheActivity.this, ZhoubianActivity.class);
				break;
			}
			startActivity(intent);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tingche, menu);
		return true;
	}

}
