/*
 * Hosts the extra-services screen, where five buttons either open other activities or drive server
 * requests. A sign-in status request runs at creation, and its code and data are later passed to
 * the sign-in screen. Water delivery first fetches the unit price, then builds and shows its
 * popup. That popup's pay button posts count times price and, on success, hands the parsed order
 * to the payment helper if the payment app is installed. The unlock popup posts the typed address
 * and opens the dialer with the returned phone number. Every response is JSON in which an integer
 * code of 0 means success, with the payload under datas.
 */
package com.galmefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmefen.base.ActionBarActivity;
import com.galmefen.base.PayParent;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.PayEntity;
import com.galmefen.parse.XiaoquParser;
import com.galmefen.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoFeiOtherActivity extends ActionBarActivity {
	private ImageButton baoxiu;// 报修厅
	private ImageButton huishou;// 废品回收
	private ImageButton songshui;// 送水
	private ImageButton kaisuo;// 开锁
	private ImageButton qiandao;// 签到
	private PopupWindow popupwindow;// 开锁弹出窗口
	private ImageView back;// 开锁返回
	private TextView kaisuo_qiuzhu;// 开锁求助
	private MultiAutoCompleteTextView kaisuo_address;// 开锁地址输入
	private String isReqyest;
	/**
	 * Code from the sign-in status response, forwarded as the state extra. It stays 0 until that
	 * response arrives, so a tap on the sign-in button before then sends 0.
	 */
	private int state;
	/**
	 * The datas string from the sign-in status response, forwarded under the isRequest extra. It
	 * is null until the response arrives.
	 */
	private String count;
	private ImageView songshui_back;//送水返回
	private EditText songshui_address;//送水输入地址
	private TextView songshui_zhifu;//送水支付
	private PopupWindow songshui_popupwindow;
	private EditText songshui_count;//送水输入桶数
	private TextView songshui_price;//送水单价
	/**
	 * Unit price string set by getPrice before the water popup is built. songshuiRequest parses it
	 * again as a float to compute the order total.
	 */
	private String price;//送水单价
	/**
	 * Built once in onCreate with this activity, and used only after a water order response
	 * succeeds.
	 */
	private PayParent payHelper;
	private SharedPreferences shaPreferences;
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			// A fresh popup is inflated on every tap, which replaces the previous window and the
			// view fields bound to it.
			case R.id.shouye_jiaofei_other_kaisuo:
				setPopupwindow();
	
				popupwindow.showAtLocation(
						(View) findViewById(R.id.jiaofeiother_layout), Gravity.CENTER,
						0, 0);
				break;
			case R.id.shouye_jiaofei_other_huishou:
				i = new Intent(JiaoFeiOtherActivity.this, FeiPinActivity.class);
				startActivity(i);
				break;
			case R.id.shouye_jiaofei_other_songshui:
				// The water popup is not shown here. getPrice builds and shows it only after the
				// price comes back with code 0, and otherwise shows a toast.
				getPrice();
				
				break;
			case R.id.shouye_jiaofei_other_baoxiu:
				i = new Intent(JiaoFeiOtherActivity.this, BaoXiuActivity.class);
				startActivity(i);
				break;
			case R.id.shouye_jiaofei_other_qiandao:

				i = new Intent(JiaoFeiOtherActivity.this, QianDaoActivity.class);
				// Both extras come from qiandaoRequest's asynchronous response and hold whatever
				// had arrived by the time of the tap.
				i.putExtra("state", state);
				i.putExtra("isRequest", count);
				startActivity(i);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaofei_other);
		setActionBarTitle(R.string.jiaofei_qita);

		// Runs before the buttons are bound. The response fills state and count later, on the
		// request callback.
		qiandaoRequest();
		payHelper=new PayParent(JiaoFeiOtherActivity.this, this);
		
		baoxiu = (ImageButton) findViewById(R.id.shouye_jiaofei_other_baoxiu);
		huishou = (ImageButton) findViewById(R.id.shouye_jiaofei_other_huishou);
		songshui = (ImageButton) findViewById(R.id.shouye_jiaofei_other_songshui);
		kaisuo = (ImageButton) findViewById(R.id.shouye_jiaofei_other_kaisuo);
		qiandao = (ImageButton) findViewById(R.id.shouye_jiaofei_other_qiandao);

		baoxiu.setOnClickListener(clickListener);
		huishou.setOnClickListener(clickListener);
		songshui.setOnClickListener(clickListener);
		kaisuo.setOnClickListener(clickListener);
		qiandao.setOnClickListener(clickListener);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		System.gc();
	}

	private void qiandaoRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, URLConfig.URL_BOOT
				+ URLConfig.URL_FUWU_QIANDAO, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject js;
						try {
							js = new JSONObject(responseInfo.result);
							Log.i("dddd", "11111=>" + responseInfo.result);
							// If code or datas is missing, getInt or getString throws
							// JSONException. The catch only prints it, so the field not yet
							// assigned keeps its earlier value.
							state = js.getInt("code");
							count = js.getString("datas");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(JiaoFeiOtherActivity.this, "请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	private void getPrice(){
		HttpUtils http=new HttpUtils();
		// This overload posts with no body parameters. The price alone drives the popup text and
		// the later order total.
		http.send(HttpMethod.POST, URLConfig.URL_BOOT
				+ URLConfig.URL_FUWU_SONGSHUI_PRICE,  new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject js;
						JSONObject j;
						try {
							js = new JSONObject(responseInfo.result);
							Log.i("dddd", "11111=>" + responseInfo.result);
							// Only code 0 with a datas object carrying price leads to the popup. A
							// missing key throws into the catch, and nothing is shown.
							if(js.getInt("code")==0){
								j=js.getJSONObject("datas");
								price=j.getString("price");
								songshuiPopupwindow(price);
								songshui_popupwindow.showAtLocation(
										(View) findViewById(R.id.jiaofeiother_layout), Gravity.CENTER,
										0, 0);
							}else{
								ToastUtil.show(JiaoFeiOtherActivity.this,"请求失败");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(JiaoFeiOtherActivity.this, "请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
		
		
	}

	/** 设置开锁弹出窗口 */
	private void setPopupwindow() {
		ViewGroup menuview = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.popupwindow_kaisuo, null);
		popupwindow = new PopupWindow(menuview, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		Display display = getWindowManager().getDefaultDisplay();
		// The height is set to the full display height (factor 1), so the window covers the screen
		// like its fill-parent width.
		popupwindow.setHeight(display.getHeight() * 1);
		kaisuo_qiuzhu = (TextView) menuview
				.findViewById(R.id.kaisuo_qiuzhu);
		kaisuo_address = (MultiAutoCompleteTextView) menuview
				.findViewById(R.id.kaisuo_address);
		back = (ImageView) menuview.findViewById(R.id.popuwindow_kaisuo_back);
		// A background drawable is given together with focusability so the window receives touch
		// and back-key events.
		popupwindow.setBackgroundDrawable(new ColorDrawable());
		popupwindow.setFocusable(true);
		// Touches outside do not close the window, so it closes through the back image or the back
		// key.
		popupwindow.setOutsideTouchable(false);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
			}
		});
		kaisuo_qiuzhu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tap on the help text sends a new unlock request with the current address
				// text.
				kaisuoRequest();
			}
		});
	}
	
	
	/** 设置送水弹出窗口 */
	private void songshuiPopupwindow(String price) {
		ViewGroup menuview = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.popupwindow_songshui, null);
		songshui_popupwindow = new PopupWindow(menuview, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		Display display = getWindowManager().getDefaultDisplay();
		songshui_popupwindow.setHeight(display.getHeight() * 1);
		songshui_back = (ImageView) menuview
				.findViewById(R.id.popuwindow_songshui_back);
		songshui_address = (EditText) menuview
				.findViewById(R.id.popupwindow_songshui_address_content);
		songshui_zhifu = (TextView) menuview.findViewById(R.id.popupwindow_songshui_zhifu_btn);
		songshui_count=(EditText)menuview.findViewById(R.id.popupwindow_songshui_count_content);
		songshui_price=(TextView)menuview.findViewById(R.id.popupwindow_songshui_price);
		
		songshui_price.setText("每桶"+price+"元");
		songshui_popupwindow.setBackgroundDrawable(new ColorDrawable());
		songshui_popupwindow.setFocusable(true);
		songshui_popupwindow.setOutsideTouchable(false);
		songshui_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				songshui_popupwindow.dismiss();
			}
		});
		songshui_zhifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				songshuiRequest();
			}
		});
	}
	
	

	public void dialPhoneNumber(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		// The intent is started only when some app handles ACTION_DIAL. The dialer opens with the
		// number filled in, and no call is placed.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	private void kaisuoRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("wuye_id", "4");
		// 物业ID固定为4
		params.addBodyParameter("unlock", kaisuo_address.getText().toString());

		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_FUWU_KAISUO,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject js;
						JSONObject j;
						try {
							js = new JSONObject(responseInfo.result);
							Log.i("dddd", "11111=>" + responseInfo.result);
								if(js.getInt("code")==0){
										j = js.getJSONObject("datas");
										String phone = j.getString("phone");
										// The phone number from the response goes straight to the
										// dialer, and the success toast shows alongside it.
										dialPhoneNumber(phone);
										ToastUtil.show(JiaoFeiOtherActivity.this,"求助成功，请拨打电话");
									}else{
										ToastUtil.show(JiaoFeiOtherActivity.this,"求助失败，请重新求助");
									}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(JiaoFeiOtherActivity.this, "请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void songshuiRequest(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		// 物业ID固定为4
		params.addBodyParameter("wuye_id", "4");
		// Empty or non-numeric input leaves count at 0. That input, like a negative number, takes
		// the prompt branch below and sends no request.
		int count=0;
		try{
			count=Integer.parseInt(songshui_count.getText().toString()); 
		}catch(NumberFormatException e)
		{
			
		}
		
		if(count>0){
			// The total is count times price, with the float product turned into a string. For
			// example, 3 buckets at price "2.5" give 3 × 2.5f = 7.5, sent as "7.5".
			params.addBodyParameter("money", Integer.parseInt(songshui_count.getText().toString())*Float.parseFloat(price)+"");
			params.addBodyParameter("address", songshui_address.getText().toString());
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_FUWU_SONGSHUI,
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject js;
							try {
								js = new JSONObject(responseInfo.result);
								Log.i("dddd", "11111=>" + responseInfo.result);
									if(js.getInt("code")==0){
											// The order fields handed to the payment helper come
											// from XiaoquParser reading the whole response object.
											PayEntity pay=XiaoquParser.payEntityParser(js);
											// The installed-package check runs only after the
											// server has accepted the order. Without the payment
											// app, the user sees a toast and payment never starts.
											if (!isAvilible(JiaoFeiOtherActivity.this,
													"com.eg.android.AlipayGphone")) {
												ToastUtil.show(JiaoFeiOtherActivity.this, "未安装支付宝，请先下载支付宝软件");
											} else {
												// The pay button view is passed along with the
												// parsed subject, body, fee, url and trade number.
												payHelper.pay(songshui_zhifu,pay.getSubject(), pay.getBody(), pay.getFee(), pay.getUrl(), pay.getOut_trade_no());
											}
										}else{
											ToastUtil.show(JiaoFeiOtherActivity.this,"支付失败");
										}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(JiaoFeiOtherActivity.this, "请检查您的网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		}else{
			ToastUtil.show(JiaoFeiOtherActivity.this,"请您输入所需要的数量");
		}
		
		
		
	}
	
	// 检验某包名应用是否已经安装
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Flag 0 asks only for basic package info. The package names are all this check needs.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// An exact match on the package name is required. A null package list leaves pName empty,
		// so the result is false.
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

}
