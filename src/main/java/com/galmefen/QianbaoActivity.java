/*
 * Wallet screen that shows the user's balance and opens other screens. onCreate binds the buttons
 * and sends a POST through xUtils for the sign-in status, storing its code in state. onResume
 * re-fetches the balance each time the screen becomes visible and writes the returned datas string
 * into the balance view. Both requests send IDConfig.USER_ID as user_id and show a toast on
 * network failure, and the click listener forwards state to the sign-in screen.
 */
package com.galmefen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galmefen.application.ExitApplication;
import com.galmefen.base.ActionBarColorActivity;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;
import com.galmefen.util.ToastUtil;
import com.galmefen.view.SpecailButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QianbaoActivity extends ActionBarColorActivity {
	private SpecailButton wuyefuwu;
	private SpecailButton bolongshangcheng;
	private SpecailButton gouwuche;
	private SpecailButton xiaofei;
	private SpecailButton nearshop;
	private SpecailButton neareat;
	private SpecailButton qiandao;
	private SpecailButton chongzhi;
	private TextView bolongbi;
	/**
	 * Code field of the sign-in status response; 0 until that response arrives, and passed on to
	 * QianDaoActivity.
	 */
	private int  state;
	/**
	 * Set from datas of the sign-in status response.
	 */
	private String count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qianbao);
		setActionBarTitle(R.string.title_activity_qianbao_text);
		ExitApplication.getInstance().addActivity(this);
		initView();
		// Sent asynchronously and not awaited, so a quick tap on the sign-in button can forward
		// state before the response sets it.
		qiandaoRequest();
		wuyefuwu.setOnClickListener(listener);
		gouwuche.setOnClickListener(listener);
		nearshop.setOnClickListener(listener);
		neareat.setOnClickListener(listener);
		qiandao.setOnClickListener(listener);
		chongzhi.setOnClickListener(listener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the balance is fetched again after coming back
		// from screens opened here.
		getBolonbi();
	}

	private void getBolonbi() {
		System.out.println("222222222222222222------------------------====================");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_GETBOLONGBI, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject js = new JSONObject(responseInfo.result);
					// Code 0 means datas holds the balance text; any other code shows a prompt to
					// complete user info and leaves the shown balance unchanged.
					if (js.getInt("code") == 0) {
						String galmefen = js.getString("datas");
						bolongbi.setText(galmefen);
					} else {
						ToastUtil.show(QianbaoActivity.this, "请完善您的信息");

					}

				} catch (JSONException e) {
					// A malformed body or a missing key is only logged, and the balance view keeps
					// its earlier text.
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(QianbaoActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();

			}
		});
		
	}

	private void initView() {
		wuyefuwu=(SpecailButton)findViewById(R.id.qianbao_lin1_wuyefuwu);
		bolongshangcheng=(SpecailButton)findViewById(R.id.qianbao_lin1_bolongshangcheng);
		gouwuche=(SpecailButton)findViewById(R.id.qianbao_lin1_gouwuche);
		xiaofei=(SpecailButton)findViewById(R.id.qianbao_lin1_xiaofeiqingdan);
		nearshop=(SpecailButton)findViewById(R.id.qianbao_lin1_nearshangdian);
		neareat=(SpecailButton)findViewById(R.id.qianbao_lin1_neareat);
		qiandao=(SpecailButton)findViewById(R.id.qianbao_lin1_qiandao);
		chongzhi=(SpecailButton)findViewById(R.id.qianbao_lin1_chongzhi);
		// Balance text view, filled by getBolonbi on each resume.
		bolongbi=(TextView)findViewById(R.id.qianbao_bolongbi_shengyu);
	}

	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {	
			Intent intent=null;
			switch (arg0.getId()) {
			case R.id.qianbao_lin1_wuyefuwu: //物业费
				intent=new Intent(QianbaoActivity.this,JiaoFeiOtherActivity.class);
				break;
			case R.id.qianbao_lin1_gouwuche: //购物车
				intent=new Intent(QianbaoActivity.this,GouWuCheActivity.class);
				break;
			case R.id.qianbao_lin1_nearshangdian: //附近商店
				intent=new Intent(QianbaoActivity.this,BianlidianActivity.class);
				break;
			case R.id.qianbao_lin1_neareat: //附近美食
				intent=new Intent(QianbaoActivity.this,MeishiActivity.class);
				break;
			case R.id.qianbao_lin1_qiandao: //签到	
				intent=new Intent(QianbaoActivity.this,QianDaoActivity.class);
				// Passes the status code from qiandaoRequest and a fixed isRequest of "1".
				intent.putExtra("state", state);
				intent.putExtra("isRequest", "1");
				break;
			case R.id.qianbao_lin1_chongzhi: //博隆币充值
				intent=new Intent(QianbaoActivity.this,GalmeFenBiActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);		
		}
	};
	
	private void qiandaoRequest(){//获取签到状态和签到币数
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT+URLConfig.URL_FUWU_QIANDAO_ISqIANDAO, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject js = new JSONObject(responseInfo.result);
					Log.i("dddd", "11111=>"+responseInfo.result);
				// state is set before datas is read, so a body with code but without datas updates
				// state and leaves count unchanged after the thrown JSONException.
				state=js.getInt("code");
				System.out.println("jkkkkkkkkkkkkkjjjjjjjjjjjjjj"+state);
				count=js.getString("datas");
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {// 请求返回之前
 				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(QianbaoActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			
		});
	
	} 

	/**
	 * Inflates the qianbao menu resource; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.qianbao, menu);
		return true;
	}

}
