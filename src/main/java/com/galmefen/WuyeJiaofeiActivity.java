/*
 * Runs a property-fee payment screen in three network steps, all POSTed through the shared
 * application queue. On create it registers for EventBus events and loads the community list into
 * the spinner; picking one stores its wuye id in IDConfig.WUYE_ID. The pay button rebuilds a
 * full-screen popup and queries the bill using the user id, that wuye id and the typed number and
 * name, then fills the popup with the returned name, number and address list. An XiaoquAddress
 * posted on EventBus sets the house's figures and log id, and the popup's confirm button sends
 * that log id to the pay endpoint and hands the returned order to PayParent.pay.
 */
package com.galmefen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galmefen.adapter.XiaoquAddressAdapter;
import com.galmefen.application.ExitApplication;
import com.galmefen.application.MyApplication;
import com.galmefen.base.ActionBarActivity;
import com.galmefen.base.PayParent;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.PayEntity;
import com.galmefen.entity.XiaoQuSort;
import com.galmefen.entity.XiaoquAddress;
import com.galmefen.entity.XiaoquInfo;
import com.galmefen.parse.XiaoquParser;
import com.galmefen.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WuyeJiaofeiActivity extends ActionBarActivity {

	private Button jiaofei_btn;
	private Spinner spinner;
	private ScrollView scrollView;
	private EditText name, num;
	/**
	 * Created with the activity, so its delayed runnables run on the thread that built the
	 * activity.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Community list from the spinner request; it is null until that response arrives, and
	 * position i in the spinner is element i here.
	 */
	private List<XiaoQuSort> data1;
	private String[] arr;
	private String str;
	private PopupWindow popupWindow, xiaoqu_popupwindow;
	private ListView pop_lv;
	private TextView pop_name, pop_num, pop_content, pop_totalMoney,
			pop_queding;
	private ImageView back;
	/**
	 * One list reused for every bill query: it is cleared and refilled before being handed to the
	 * adapter.
	 */
	private List<XiaoquAddress> data;
	private XiaoquAddressAdapter adapter;
	private PayParent p;
	/**
	 * Log id of the house picked in the popup; null means no house is picked, and pay_listener
	 * refuses to pay in that case.
	 */
	private String logs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wactivity_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setActionBarTitle(R.string.wo_qianbao_wuyejiaofei_bar);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ExitApplication.getInstance().addActivity(this);
		// Registration lets onEvent receive XiaoquAddress posts; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		jiaofei_btn = (Button) findViewById(R.id.wuyejiaofei_btn);
		spinner = (Spinner) findViewById(R.id.wuyejiaofei_jiaofeixiaoqu_select);
		scrollView = (ScrollView) findViewById(R.id.scrollview_wuye_LinearLayout1);
		name = (EditText) findViewById(R.id.wuyejiaofei_name_et);
		num = (EditText) findViewById(R.id.wuyejiaofei_num_et);
		jiaofei_btn.setOnClickListener(l);

		// Tapping either input field scrolls to the bottom so the field and the button stay in
		// view above the keyboard.
		name.setOnClickListener(listener);
		num.setOnClickListener(listener);
		p = new PayParent(this, WuyeJiaofeiActivity.this);
		data = new ArrayList<XiaoquAddress>();
		// initSpinner only builds and queues the request and sets the spinner listener; the
		// request itself runs through the queue.
		new Thread(r2).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		finish();
		System.gc();
	}

	private Runnable r2 = new Runnable() {

		@Override
		public void run() {
			initSpinner();
		}
	};
	private OnClickListener back_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Attached to the popup's confirm text, so it only runs once the popup has been built.
	 */
	private OnClickListener pay_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing ticked: there is no bill to pay.
			if (logs == null) {
				ToastUtil.show(WuyeJiaofeiActivity.this, "请选择要交费的房屋");
			} else {
				pay_money();
			}
		}
	};
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 触发scrollview的滑动事件。放在 Handler里面，为了当scrollview获得焦点后，再向下滑动一段距离
			// 这样，就可以使其滑动到底部了。
			// Handler的 runnable就可以完成此功能，使其具备延迟的特点
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);

				}
			}, 100);
		}
	};
	/**
	 * Each tap clears popupWindow so setXiaoQuInfoPopupwindow inflates a fresh view and rebinds
	 * the pop_* fields, and clears the previous selection. The bill query then runs.
	 */
	private OnClickListener l = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the pick first means a house chosen in an earlier popup can never be paid
			// from the new one.
			logs = null;
			if (popupWindow == null) {
				setXiaoQuInfoPopupwindow();
				new Thread(r).start();
			} else {
				popupWindow = null;
				setXiaoQuInfoPopupwindow();
				new Thread(r).start();
			}
		}
	};
	private Runnable r = new Runnable() {

		@Override
		public void run() {
			jiaofeiMethod();
		}
	};
	int area = 0;

	/**
	 * Fills the popup from the posted address. It keeps log_id in logs, which pay_money sends as
	 * log_ids. If no item was posted, logs is still null. The total shown is the server's price;
	 * the rate in the text is the selected community's.
	 */
	public void onEvent(XiaoquAddress user) {
		// The rate comes from data1 at the spinner's current position, so this needs the community
		// list to have loaded.
		pop_content.setText("房屋" + user.getArea() + "平/物业费按每平" + data1.get(spinner.getSelectedItemPosition()).getPrice() + "收取");
		pop_totalMoney.setText(user.getPrice() + "");
		logs = user.getLog_id() + "";
	}

	private void setXiaoQuInfoPopupwindow() {
		if (null == popupWindow) {
			View view = LayoutInflater.from(WuyeJiaofeiActivity.this).inflate(
					R.layout.popupwindow_xiaoqu_info, null);

			// Focusable and sized to the full display height, so the popup covers the whole screen
			// and takes key input while shown.
			popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, true);
			// 得到屏幕分辨率
			Display display = getWindowManager().getDefaultDisplay();
			// 设置弹窗高度
			popupWindow.setHeight(display.getHeight() * 1);

			pop_name = (TextView) view.findViewById(R.id.xiaoqu_info_name_content);
			pop_num = (TextView) view.findViewById(R.id.xiaoqu_info_num_content);
			pop_lv = (ListView) view.findViewById(R.id.xiaoqu_info_address_content);
			pop_content = (TextView) view.findViewById(R.id.xiaoqu_info_content_content);
			pop_totalMoney = (TextView) view.findViewById(R.id.xiaoqu_info_totalmoney_content);
			pop_queding = (TextView) view.findViewById(R.id.xiaoqu_info_queding);
			back = (ImageView) view.findViewById(R.id.xiaoqu_info_back);
			// A new adapter is made whenever the popup is rebuilt, so addData in jiaofeiMethod
			// always starts from an empty adapter.
			adapter = new XiaoquAddressAdapter(WuyeJiaofeiActivity.this);
			adapter.notifyDataSetChanged();

			popupWindow.setBackgroundDrawable(new ColorDrawable());

			popupWindow.setFocusable(true);

			// Touches outside do not dismiss it; the back image and confirm button are the exits
			// wired below.
			popupWindow.setOutsideTouchable(false);
			back.setOnClickListener(back_listener);
			pop_queding.setOnClickListener(pay_listener);
		}
	}

	/**
	 * Sends user_id and log_ids; on code 0 the parsed PayEntity's subject, body, fee, url and
	 * out_trade_no go to PayParent.pay, anchored on the confirm view.
	 */
	private void pay_money() {
		RequestQueue request = MyApplication.queue;
		StringRequest sRequest = new StringRequest(Method.POST, URLConfig.URL_BOOT + URLConfig.URL_WUYE_PAY_MONEY,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject js = new JSONObject(response);
							Log.i("ffff", "data=>" + response);
							if (js.getInt("code") == 0) {
								
								PayEntity p2 = XiaoquParser.payEntityParser(js);
								// Payment is only started when the payment app's package is among
								// the installed packages; otherwise the user is told to install
								// it.
								if (!isAvilible(WuyeJiaofeiActivity.this, "com.eg.android.AlipayGphone")) {
									ToastUtil.show(WuyeJiaofeiActivity.this, "未安装支付宝，请先下载支付宝软件");
								} else {
									p.pay(pop_queding, p2.getSubject(), p2.getBody(), p2.getFee(), p2.getUrl(),p2.getOut_trade_no());
								}
							}else{
								// Any non-zero code shows the same input message; a response that
								// is not valid JSON is only logged.
								ToastUtil.show(WuyeJiaofeiActivity.this, "请输入正确信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WuyeJiaofeiActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String,String>();
				map.put("user_id", IDConfig.USER_ID);
				// logs is non-null here because pay_listener only calls pay_money after checking
				// it.
				map.put("log_ids", logs);
				return map;
			}
		};
		request.add(sRequest);
	}

	/**
	 * 初始化spinner
	 */
	private void initSpinner() {
		// Every request goes through the application's one RequestQueue.
		RequestQueue request = MyApplication.queue;

		// Fetches the communities; on code 0 their home names fill the spinner, otherwise a
		// failure toast is shown.
		StringRequest sRequest = new StringRequest(Method.POST, URLConfig.URL_BOOT + URLConfig.URL_WUYE_GET_HOME,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject js = new JSONObject(response);
							if (js.getInt("code") == 0) {
								data1 = XiaoquParser.getXiaoQuSort(js);
								// arr is built in data1 order, so spinner positions map straight
								// back to data1 entries in onItemSelected and onEvent.
								arr = new String[data1.size()];
								for (int i = 0; i < data1.size(); i++) {
									arr[i] = data1.get(i).getHome();
								}
								ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(WuyeJiaofeiActivity.this, android.R.layout.simple_spinner_item, arr);
								spinner.setAdapter(arrayAdapter);
							}else{
								ToastUtil.show(WuyeJiaofeiActivity.this, "获取小区失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WuyeJiaofeiActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
		request.add(sRequest);
		// The listener is set before any adapter exists; items only appear after data1 is
		// assigned, so onItemSelected can index it.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Spinner spinner = (Spinner) parent;
				str = (String) spinner.getSelectedItem();
				// Stored globally because jiaofeiMethod reads IDConfig.WUYE_ID when its request
				// parameters are built.
				IDConfig.WUYE_ID = data1.get(spinner.getSelectedItemPosition()).getWuye_id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(getApplicationContext(), "没有改变的处理", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Collects every installed package name (flags 0) and checks for the given one; a null package
	 * list gives false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	/**
	 * Queries the bill for the selected community; code 0 fills and shows the popup, code 1
	 * explains why there is nothing to show, and any other code does nothing.
	 */
	private void jiaofeiMethod() {
		RequestQueue request = MyApplication.queue;

		StringRequest sRequest = new StringRequest(Method.POST, URLConfig.URL_BOOT + URLConfig.URL_WUYE_JIAOFEI,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject js = new JSONObject(response);
							if (js.getInt("code") == 0) {
								XiaoquInfo info = XiaoquParser.xiaoquinfoParser(js);
								pop_name.setText(info.getName());
								pop_num.setText(info.getNum());
								// This local list shadows the field data1, so the community list
								// used by the spinner is left unchanged.
								List<XiaoquAddress> data1 = info.getData();
								data.clear();
								for (int i = 0; i < data1.size(); i++) {
									XiaoquAddress u = data1.get(i);
									data.add(u);
								}
								adapter.addData(data);
								pop_lv.setAdapter(adapter);
								// The popup is shown only after its views and list are filled,
								// centred over the main scroll view.
								popupWindow.showAtLocation((View) findViewById(R.id.scrollview_wuye_LinearLayout1), Gravity.CENTER, 0, 0);
							}
                            if (js.getInt("code") == 1) {
                                // The server's datas text is compared with a fixed phrase to tell
                                // "already paid" apart from wrong input.
                                if (js.getString("datas").toString().equals("暂无要交费小区")) {
                                    ToastUtil.show(WuyeJiaofeiActivity.this, "您已经交过物业费");
                                }else{
                                    ToastUtil.show(WuyeJiaofeiActivity.this, "请输入正确信息");
                                }
                            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WuyeJiaofeiActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", IDConfig.USER_ID);
				map.put("wuye_id", IDConfig.WUYE_ID);
				// Number and name are read when Volley builds the parameters, so they reflect the
				// fields at send time.
				map.put("number", num.getText().toString());
				map.put("name", name.getText().toString());
				return map;
			}
		};
		request.add(sRequest);
	}

}
