/*
 * Shows six recharge-amount images for a phone number and drives two popups. Tapping an amount
 * marks it with its matching indicator image and opens a bottom confirm window (pWindow), which is
 * built once in onCreate. The same tap rebuilds a centered settlement window (popupWindow) through
 * setPopupWindow and fills its texts from the phone field and the integer balance in the intent
 * extra "money". Confirming in pWindow dismisses it, dims the activity window to alpha 0.5 and
 * shows the settlement window; that window's dismiss listener restores alpha 1. The selectable
 * flag is shared by both listeners and decides whether the next amount tap opens or closes the
 * confirm window.
 */
package com.galmefen;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmefen.application.ExitApplication;
import com.galmefen.base.ActionBarColorActivity;

public class PhoneMoneyActivity extends ActionBarColorActivity {
	/**
	 * Tappable amount images, all wired to money_listener in onCreate, which tells them apart by
	 * view id.
	 */
	private ImageView money_10,money_20,money_30,money_50,money_100,money_other;
	/**
	 * Indicator images, one per amount; opening the confirm window shows the tapped amount's
	 * indicator and hides the other five.
	 */
	private ImageView xuan_10,xuan_20,xuan_30,xuan_50,xuan_100,xuan_other;
	private EditText phoneNum;
	private String select;
	/**
	 * True means the next amount tap opens pWindow; it is set false after opening and true again
	 * on the next amount tap or on either pWindow button.
	 */
	private boolean selectable=true; //选择弹框是否出现的控制
    private View.OnClickListener money_listener=new View.OnClickListener() { //金额图标的点击事件
    	
		@Override
		public void onClick(View arg0) {
			// Balance comes from the launching intent and is -1 when the extra is absent, so the
			// remaining text would read -1-9.96 = 剩余-10.96 for the ten case.
			int money=getIntent().getIntExtra("money",-1);
			switch (arg0.getId()) {
			
			case R.id.money_10: //金额10元
				if (selectable) {
					xuan_10.setVisibility(View.VISIBLE);
					xuan_20.setVisibility(View.GONE);
					xuan_30.setVisibility(View.GONE);
					xuan_50.setVisibility(View.GONE);
					xuan_100.setVisibility(View.GONE);
					xuan_other.setVisibility(View.GONE);
					// Shown at the bottom of the root layout; the settlement window built just
					// below is not shown until the confirm button is tapped.
					pWindow.showAtLocation((View) findViewById(R.id.wo_qianbao_shoujichongzhi_layout), Gravity.BOTTOM, 0, 0);
					selectable=false;
					// Must run before the text setters below, because it inflates fresh textHint,
					// bolongbi, xiaofei and shengyu views; setting text first would write into the
					// previous window's views, or into null fields on the very first tap.
					setPopupWindow(); //创建确定窗口
					textHint.setText("10元手机话费——"+phoneNum.getText().toString());
					bolongbi.setText("铂隆币（￥"+money+"）");
					xiaofei.setText("-9.96");
					// Remaining balance is the integer balance minus the fixed charge formatted to
					// two decimals, e.g. money 100 gives 100-9.96 = 90.04, shown as 剩余90.04.
					shengyu.setText("剩余"+String.format("%.2f", money-9.96));
				} else {
					// Reached when selectable is false: hides this amount's indicator, dismisses
					// pWindow and sets selectable back to true.
					xuan_10.setVisibility(View.GONE);
					pWindow.dismiss();
					selectable=true;
				}
				// Runs in both branches, so the prompt text also changes when the window is being
				// closed.
				isSelect.setText("是否选择十元话费？");
				break;
				
			case R.id.money_20: //金额20元
				if (selectable) {
					xuan_20.setVisibility(View.VISIBLE);
					
					xuan_10.setVisibility(View.GONE);
					xuan_30.setVisibility(View.GONE);
					xuan_50.setVisibility(View.GONE);
					xuan_100.setVisibility(View.GONE);
					xuan_other.setVisibility(View.GONE);
					pWindow.showAtLocation((View) findViewById(R.id.wo_qianbao_shoujichongzhi_layout), Gravity.BOTTOM, 0, 0);
					selectable=false;
					setPopupWindow(); //创建确定窗口
					textHint.setText("20元手机话费——"+phoneNum.getText().toString());
					bolongbi.setText("铂隆币（￥"+money+"）");
					xiaofei.setText("-19.95");
					// Same pattern as the ten case with a charge of 19.95, e.g. money 50 gives
					// 剩余30.05.
					shengyu.setText("剩余"+String.format("%.2f", money-19.95));
				} else {
					xuan_20.setVisibility(View.GONE);
					pWindow.dismiss();
					selectable=true;
				}
				isSelect.setText("是否选择二十元话费？");
				break;
			case R.id.money_30:
				if (selectable) {
					xuan_30.setVisibility(View.VISIBLE);
					xuan_20.setVisibility(View.GONE);
					xuan_50.setVisibility(View.GONE);
					xuan_10.setVisibility(View.GONE);
					xuan_100.setVisibility(View.GONE);
					xuan_other.setVisibility(View.GONE);
					pWindow.showAtLocation((View) findViewById(R.id.wo_qianbao_shoujichongzhi_layout), Gravity.BOTTOM, 0, 0);
					selectable=false;
					setPopupWindow(); //创建确定窗口
					textHint.setText("30元手机话费——"+phoneNum.getText().toString());
					bolongbi.setText("铂隆币（￥"+money+"）");
					xiaofei.setText("-29.97");
					// Charge 29.97, e.g. money 100 gives 剩余70.03.
					shengyu.setText("剩余"+String.format("%.2f", money-29.97));
				} else {
					xuan_30.setVisibility(View.GONE);
					pWindow.dismiss();
					selectable=true;
				}
				isSelect.setText("是否选择三十元话费？");
				break;
			case R.id.money_50:
				if (selectable) {
					xuan_50.setVisibility(View.VISIBLE);
					xuan_20.setVisibility(View.GONE);
					xuan_30.setVisibility(View.GONE);
					xuan_10.setVisibility(View.GONE);
					xuan_100.setVisibility(View.GONE);
					xuan_other.setVisibility(View.GONE);
					pWindow.showAtLocation((View) findViewById(R.id.wo_qianbao_shoujichongzhi_layout), Gravity.BOTTOM, 0, 0);
					selectable=false;
					setPopupWindow(); //创建确定窗口
					textHint.setText("50元手机话费——"+phoneNum.getText().toString());
					bolongbi.setText("铂隆币（￥"+money+"）");
					xiaofei.setText("-49.96");
					// Charge 49.96, e.g. money 100 gives 剩余50.04.
					shengyu.setText("剩余"+String.format("%.2f", money-49.96));
				} else {
					xuan_50.setVisibility(View.GONE);
					pWindow.dismiss();
					selectable=true;
				}
				isSelect.setText("是否选择五十元话费？");
				break;
			case R.id.money_100:
				if (selectable) {
					xuan_100.setVisibility(View.VISIBLE);
					xuan_20.setVisibility(View.GONE);
					xuan_30.setVisibility(View.GONE);
					xuan_50.setVisibility(View.GONE);
					xuan_10.setVisibility(View.GONE);
					xuan_other.setVisibility(View.GONE);
					pWindow.showAtLocation((View) findViewById(R.id.wo_qianbao_shoujichongzhi_layout), Gravity.BOTTOM, 0, 0);
					selectable=false;
					setPopupWindow(); //创建确定窗口
					textHint.setText("100元手机话费——"+phoneNum.getText().toString());
					bolongbi.setText("铂隆币（￥"+money+"）");
					xiaofei.setText("-99.90");
					// The displayed charge -99.90 and the subtracted 99.9 are the same value, e.g.
					// money 200 gives 剩余100.10.
					shengyu.setText("剩余"+String.format("%.2f", money-99.9));
				} else {
					xuan_100.setVisibility(View.GONE);
					pWindow.dismiss();
					selectable=true;
				}
				isSelect.setText("是否选择一百元话费？");
				break;
				
			// This case builds the settlement window but sets no hint, balance or charge text, so
			// that window shows only what its layout contains.
			case R.id.money_other: //金额其他
				if (selectable) {
					xuan_other.setVisibility(View.VISIBLE);
					xuan_20.setVisibility(View.GONE);
					xuan_30.setVisibility(View.GONE);
					xuan_50.setVisibility(View.GONE);
					xuan_100.setVisibility(View.GONE);
					xuan_10.setVisibility(View.GONE);
					pWindow.showAtLocation((View) findViewById(R.id.wo_qianbao_shoujichongzhi_layout), Gravity.BOTTOM, 0, 0);
					setPopupWindow();//创建确定窗口
					selectable=false;
				} else {
					xuan_other.setVisibility(View.GONE);
					pWindow.dismiss();
					selectable=true;
				}
				isSelect.setText("是否选择其他话费？");
				break;
			}
		}
	};

	
	/**
	 * Reassigned on every setPopupWindow call; its click dismisses the current settlement window.
	 */
	private ImageView popuwindow_guanbi; //手机话费缴费确定结算窗体的关闭按钮
    /**
     * Settlement window, replaced by a new instance on each amount selection together with the
     * text fields below.
     */
    private PopupWindow popupWindow;
    private TextView textHint; //判断信息博龙币,消费字体体现，剩余,确认您的手机为N元充值？
    private TextView bolongbi;
    private TextView xiaofei;
    private TextView shengyu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_money);
		setActionBarTitle(R.string.wo_qianbao_shoujichongzhi);
		ExitApplication.getInstance().addActivity(this);
		initView();
		ViewGroup menuView=(ViewGroup)LayoutInflater.from(this).inflate(R.layout.shoujichongzhi_pwindow, null);
		isSelect=(TextView)menuView.findViewById(R.id.wo_qianbao_shoujichongzhi_pWinndow_textView);
		queding=(TextView)menuView.findViewById(R.id.wo_qianbao_shoujichongzhi_queding);
		quxiao=(TextView)menuView.findViewById(R.id.wo_qianbao_shoujichongzhi_quxiao);
		pWindow=new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true); //popwindow在上面点击金额图标弹出的popwindow 通过变量pWindow来对其进行实例化
		pWindow.setBackgroundDrawable(new ColorDrawable());
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(false);
		money_10.setOnClickListener(money_listener);
		money_20.setOnClickListener(money_listener);
		money_30.setOnClickListener(money_listener);
		money_50.setOnClickListener(money_listener);
		money_100.setOnClickListener(money_listener);
		money_other.setOnClickListener(money_listener);
		queding.setOnClickListener(window_listener);
		quxiao.setOnClickListener(window_listener);
	}

	private View.OnClickListener window_listener=new View.OnClickListener() { //确定和取消按钮的点击事件

		@Override
		public void onClick(View arg0) {
			selectable=true; //两个按钮都关闭选择弹框，下次点金额再弹出
			switch (arg0.getId()) {
			case R.id.wo_qianbao_shoujichongzhi_queding:
				isChecked = true;
				if (isChecked) {
					queding.setTextColor(getResources().getColor(R.color.green));
					isChecked=false;
				} 
					// Closes the confirm window, then dims the activity to half opacity and
					// centers the settlement window built by the last amount tap; its dismiss
					// listener undoes the dimming.
					pWindow.dismiss();//创建确定支付弹出框
					backgroundAlpha(0.5f);//  弹出框出现时，背景半透明
					popupWindow.showAtLocation((View) findViewById(R.id.wo_qianbao_shoujichongzhi_layout), Gravity.CENTER, 0, 0);
	
				
				break;
			
             case R.id.wo_qianbao_shoujichongzhi_quxiao:
            	 isChecked= true;
            	 if (isChecked) {              //取消按钮文字变绿色
            	   	quxiao.setTextColor(getResources().getColor(R.color.green));
            		isChecked=false;
				}
            	// Cancel only closes pWindow: the settlement window is not shown and the indicator
            	// image keeps its current visibility.
            	pWindow.dismiss();
            	break;
			}
			
		}
	};
	/**
	 * Confirm window built once in onCreate and reused for every amount tap.
	 */
	private PopupWindow pWindow;
	private TextView isSelect; //手机话费缴费选择弹出
	private TextView queding;
	private TextView quxiao;
	
	
	/**
	 * Bound to the settlement window's close image; dismissing fires poponDismissListener, which
	 * restores full opacity.
	 */
	private View.OnClickListener closePopupListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			popupWindow.dismiss();
			
		}
	};
	
	private boolean isChecked=false; //控制第一个弹出框点击确认按钮后本身的消失
	/**
	 * Must run after setContentView, since findViewById searches the activity's content view for
	 * these ids.
	 */
	private void initView() { //初始化所有控件
		
		money_10=(ImageView)findViewById(R.id.money_10);
		money_20=(ImageView)findViewById(R.id.money_20);
		money_30=(ImageView)findViewById(R.id.money_30);
		money_50=(ImageView)findViewById(R.id.money_50);
		money_100=(ImageView)findViewById(R.id.money_100);
		money_other=(ImageView)findViewById(R.id.money_other);
		xuan_10=(ImageView)findViewById(R.id.xuan10); 
		xuan_20=(ImageView)findViewById(R.id.xuan20); 
		xuan_30=(ImageView)findViewById(R.id.xuan30); 
		xuan_50=(ImageView)findViewById(R.id.xuan50); 
		xuan_100=(ImageView)findViewById(R.id.xuan100);
		xuan_other=(ImageView)findViewById(R.id.xuan_other);
		phoneNum=(EditText)findViewById(R.id.phoneNum);
	}
	
	/**
	 * Each call inflates a new settlement layout and wraps it in a new PopupWindow, rebinding the
	 * text views and the close button to it, so later setters and window_listener act on the
	 * newest instance.
	 */
	private void setPopupWindow() { //建立popwindow的消费结算体现准备
		ViewGroup menuView=(ViewGroup)LayoutInflater.from(this).inflate(R.layout.popupwindow_phonemoney_queding_btn, null);
		textHint=(TextView)menuView.findViewById(R.id.popupwindow_phonemoney_texthint);
		bolongbi=(TextView)menuView.findViewById(R.id.popupwindow_phonemoney_bolongbi);
		xiaofei=(TextView)menuView.findViewById(R.id.popupwindow_phonemoney_bolongbi_xiaofei);
		shengyu=(TextView)menuView.findViewById(R.id.popupwindow_phonemoney_bolongbi_shengyu);
		popuwindow_guanbi=(ImageView)menuView.findViewById(R.id.popupwindow_guanbi_btn);
		popupWindow=new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// Resets the activity window to full opacity while the new window is prepared.
		backgroundAlpha(1f);
		// Restores opacity whenever this window closes, whether through the close image or any
		// other dismissal.
		popupWindow.setOnDismissListener(new poponDismissListener());
		popuwindow_guanbi.setOnClickListener(closePopupListener);
		
	}
	
	/** 
	 * 设置添加屏幕的背景透明度 
	 * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
	 */  
	public void backgroundAlpha(float bgAlpha) {
		// Edits the activity window's attributes and reapplies them; window_listener passes 0.5 to
		// dim, and the dismiss listener passes 1 to restore.
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
	    lp.alpha = bgAlpha; //0.0-1.0  
	    getWindow().setAttributes(lp);
	}
	// 添加PopupWindow的关闭事件
	class poponDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			// 关闭PopupWindow后把屏幕更改为原本一样
			backgroundAlpha(1f);
		}  
	}
	/**
	 * Inflates the phone_money menu resource; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.phone_money, menu);
		return true;
	}
}
