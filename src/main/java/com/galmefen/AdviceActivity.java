/*
 * Collects feedback text and posts it with the current user id to the feedback endpoint. The send
 * button's listener trims the input and calls adviceRequest only when something is left. The
 * xUtils callback then parses the JSON reply. It closes the screen when code is 0 and otherwise
 * keeps it open with a retry toast.
 */
package com.galmefen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galmefen.base.ActionBarActivity;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;
import com.galmefen.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建议反馈
 */
public class AdviceActivity extends ActionBarActivity {
	private EditText content;
	private Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		setActionBarTitle(R.string.title_activity_advice_text);
		content = (EditText) findViewById(R.id.advice_content);
		send = (Button) findViewById(R.id.advice_send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, e.g. "  " becomes "" and is
				// refused.
				String text = content.getText().toString().trim();
				if (text.length() == 0) {
					ToastUtil.show(AdviceActivity.this, "反馈内容不能为空");
				} else {
					adviceRequest(text);
				}
			}
		});
	}

	/**
	 * Sends user_id and content as POST body fields; IDConfig.USER_ID is read at send time, so
	 * whatever it holds then is what goes out.
	 */
	private void adviceRequest(String text) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		params.addBodyParameter("content", text);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_BANGZHU_ADVICE, params,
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
							if (js.getInt("code") == 0) {
								ToastUtil.show(AdviceActivity.this, "提交成功，感谢您的反馈");
								// Only a code of 0 ends the screen, so a rejected submission
								// leaves the typed text in place for another try.
								finish();
							} else {
								ToastUtil.show(AdviceActivity.this, "提交失败，请重新提交");
							}
						} catch (JSONException e) {
							// A reply that is not JSON or has no code field is only logged, and
							// the user sees no toast.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AdviceActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
