/*
 * Shows the user's delivery addresses from a server and adds new ones. getData posts the user id,
 * and on a zero response code parses the JSON into a list and puts a new adapter on the
 * pull-to-refresh list; onCreate and every pull-down call it. The add button builds a full-screen
 * popup form, where a region dialog fills the province, city and region fields and the save button
 * posts the form with addAddress. Both requests run asynchronously and only report back through
 * toasts and the list.
 */
package com.galmefen;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.azy.app.news.view.pullrefresh.PullToRefreshBase;
import com.azy.app.news.view.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.azy.app.news.view.pullrefresh.PullToRefreshListView;
import com.galmefen.adapter.AddressManagerAdapter;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.AddressManagerEntity;
import com.galmefen.parse.AddressManagerParser;
import com.galmefen.util.ToastUtil;
import com.galmefen.view.MyDialog;
import com.galmefen.view.MyDialog.Builder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerActivity extends Activity{

	private ImageView back;
	private PullToRefreshListView refreshLv;
	private TextView add;
	private List<AddressManagerEntity> data;
	private AddressManagerAdapter adapter;
	private ListView lv;
	private PopupWindow popupWindow;
	private EditText name,mobile,jiedao,xiangxiaddress;
	private TextView diqu,save;
	private ImageView pop_back;
	private String sheng,shi,qu;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		initView();
		getData();
		
		// lv is taken from the refresh view only after getData has been started; the request's
		// success callback is what later uses lv.
		refreshLv.setScrollLoadEnabled(true);
		lv = refreshLv.getRefreshableView();
		lv.setDividerHeight(0);
		
		refreshLv.setOnRefreshListener(refreshListener);
		
		add.setOnClickListener(add_listener);
		back.setOnClickListener(back_listener);
	}
	
	private OnClickListener back_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AddressManagerActivity.this.finish();
		}
	};
	
	private void initView() {
		refreshLv = (PullToRefreshListView) findViewById(R.id.address_list_address);
		add = (TextView) findViewById(R.id.address_add_address);
		back = (ImageView) findViewById(R.id.addressmanager_back_imageview);
	}
	
	
	private OnClickListener add_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A new popup and new form views are inflated on every click, so fields typed earlier
			// are not kept, but the sheng, shi and qu fields keep the last region chosen.
			setPopupwindow_add();
			popupWindow.showAtLocation((View) findViewById(R.id.addressmanager_total_layout), Gravity.CENTER, 0, 0);
		}
	};
	
	private void setPopupwindow_add() {
		ViewGroup menuView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.popupwindow_addressmanager_add, null);
		// The popup is created focusable so its EditTexts can take keyboard input.
		popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		Display display = getWindowManager().getDefaultDisplay();
		// Sets the popup height to the full display height, the factor of 1 meaning one full
		// screen.
		popupWindow.setHeight(1 * display.getHeight());
		
		name = (EditText) menuView.findViewById(R.id.popupwindow_addressmanager_add_name);
		mobile = (EditText) menuView.findViewById(R.id.popupwindow_addressmanager_add_mobile);
		diqu = (TextView) menuView.findViewById(R.id.popupwindow_addressmanager_add_diqu);
		jiedao = (EditText) menuView.findViewById(R.id.popupwindow_addressmanager_add_jiedao);
		xiangxiaddress = (EditText) menuView.findViewById(R.id.popupwindow_addressmanager_add_xiangxi);
		save = (TextView) menuView.findViewById(R.id.popupwindow_addressmanager_add_save);
		pop_back = (ImageView) menuView.findViewById(R.id.popuwindow_address_add_back);
		
		// A background drawable is set together with setOutsideTouchable(false), so touches
		// outside the popup do not dismiss it; only pop_back closes it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());  
        popupWindow.setOutsideTouchable(false);  
        popupWindow.setFocusable(true);  
		
        diqu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCity_address();
			}
		});
        save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addAddress();
			}
		});
        pop_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	/**
	 * Opens the region picker; on confirm the chosen text is shown in diqu and the province, city
	 * and region are copied from static getters on MyDialog.Builder into sheng, shi and qu. Cancel
	 * leaves the earlier values, or null if none was ever chosen.
	 */
	private void setCity_address() {
		Builder builder = new Builder(this);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						diqu.setText(MyDialog.Builder.getMes());
						sheng = MyDialog.Builder.getProvinceMes();
						shi = MyDialog.Builder.getCityMes();
						qu = MyDialog.Builder.getCountryMes();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * Posts the form fields as body parameters together with the stored region fields. A zero code
	 * shows success and any other code a failure message; the popup stays open and the list is not
	 * reloaded, so a new address appears only after the next getData.
	 */
	private void addAddress() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		params.addBodyParameter("name", name.getText().toString());
		params.addBodyParameter("mobile", mobile.getText().toString());
		// Sent unchanged on every request; the form has no field for it.
		params.addBodyParameter("code", "100000");
		params.addBodyParameter("province", sheng);
		params.addBodyParameter("city", shi);
		params.addBodyParameter("region", qu);
		params.addBodyParameter("street",jiedao.getText().toString());
		params.addBodyParameter("full_address", xiangxiaddress.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST,URLConfig.URL_BOOT+ URLConfig.URL_ADDRESS_ADD, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject js = new JSONObject(responseInfo.result);
					Log.i("dddd", "loaddata()=>" + js.toString());
					// getInt throws JSONException when the code key is missing, which lands in the
					// catch below and shows the generic failure toast.
					if(js.getInt("code")==0){
						ToastUtil.show(AddressManagerActivity.this, "添加成功");
					}else{
						ToastUtil.show(AddressManagerActivity.this, "添加失败,所添加内容不能是空哦");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(AddressManagerActivity.this, "添加失败");
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddressManagerActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Pull-down restarts getData and marks the refresh done at once, before the asynchronous
	 * request returns. Pull-up has no further page to load, so it only ends the loading indicator.
	 */
	private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			getData();
			refreshLv.onPullDownRefreshComplete();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshLv.onPullUpRefreshComplete();
		}
	};

	/**
	 * Posts only the user id. On code 0 the response is parsed and a fresh adapter replaces the
	 * old one; a non-zero code leaves the current list unchanged, and a JSON error is only
	 * printed. A network failure shows a toast.
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		http.send(HttpMethod.POST, URLConfig.URL_BOOT+URLConfig.URL_ADDRESS_MANAGER, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject js = new JSONObject(responseInfo.result);
					Log.i("dddd", "loaddata()=>" + js.toString());
					if(js.getInt("code")==0){
						data = AddressManagerParser.addressManagerEntityParser(js);
						Log.i("ssss", "data=>"+data);
						// The activity is passed twice, as the context and again as a third
						// argument the adapter takes.
						adapter = new AddressManagerAdapter(AddressManagerActivity.this,data,AddressManagerActivity.this);
						lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddressManagerActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
}
