/*
 * Decides in onCreate whether to display a check-in result handed over in the intent or to fetch
 * one itself. Both paths end in showState, which maps a code to the text in result.
 */
package com.galmefen;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.galmefen.base.ActionBarActivity;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到。extra "state" 是签到接口的code，"isRequest" 是它的datas（获得的铂隆币）；
 * 从钱包进入时 isRequest 为 "1"，这里自己先请求签到接口，再显示它的回答。
 */
public class QianDaoActivity extends ActionBarActivity {
	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiandao);
		setActionBarTitle(R.string.title_activity_qiandao_text);
		result = (TextView) findViewById(R.id.qiandao_result);

		// Defaults to 1, which showState treats as already checked in, so a missing state never
		// claims a reward.
		int state = getIntent().getIntExtra("state", 1);
		String isRequest = getIntent().getStringExtra("isRequest");
		// 没有带来签到的回答（钱包，或服务页的请求还没回来）时自己请求
		if (isRequest == null || isRequest.equals("1")) {
			qiandaoRequest();
		} else {
			// Here isRequest carries the earned amount, e.g. state 0 with isRequest "5" shows that
			// 5 were gained.
			showState(state, isRequest);
		}
	}

	/** code 0：今天第一次签到，datas 为获得的铂隆币；其他：今天已经签过 */
	private void showState(int code, String datas) {
		if (code == 0) {
			result.setText("签到成功，获得" + datas + "铂隆币");
		} else {
			result.setText("今天已经签到过了，明天再来吧");
		}
	}

	private void qiandaoRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_FUWU_QIANDAO, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject js = new JSONObject(responseInfo.result);
							// Both code and datas must be present; if either is missing, the
							// JSONException skips showState and the text stays as laid out.
							showState(js.getInt("code"), js.getString("datas"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the result text is left unchanged.
						Toast.makeText(QianDaoActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
