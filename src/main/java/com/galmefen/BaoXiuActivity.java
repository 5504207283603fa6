/*
 * Lets the user describe a repair problem and posts it to the repair endpoint. The send button's
 * listener trims the text and refuses empty input. baoxiuRequest builds the body from the current
 * user id, the optional property id shared through IDConfig and the text. The xUtils callback
 * closes the screen only when the reply's code is 0.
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
 * 报修：描述问题后提交给物业
 */
public class BaoXiuActivity extends ActionBarActivity {
	private EditText content;
	private Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoxiu);
		setActionBarTitle(R.string.title_activity_baoxiu_text);
		content = (EditText) findViewById(R.id.baoxiu_content);
		send = (Button) findViewById(R.id.baoxiu_send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed so whitespace-only descriptions are treated as empty and never sent.
				String text = content.getText().toString().trim();
				if (text.length() == 0) {
					ToastUtil.show(BaoXiuActivity.this, "请描述您要报修的问题");
				} else {
					baoxiuRequest(text);
				}
			}
		});
	}

	private void baoxiuRequest(String text) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		// 选过小区（物业缴费页）时带上它的物业id
		if (IDConfig.WUYE_ID != null) {
			params.addBodyParameter("wuye_id", IDConfig.WUYE_ID);
		}
		// The description goes out as info, not as content like on the feedback screen.
		params.addBodyParameter("info", text);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_FUWU_BAOXIU, params,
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
							// Any non-zero code keeps the screen open with its text, so the user
							// can resubmit.
							if (js.getInt("code") == 0) {
								ToastUtil.show(BaoXiuActivity.this, "报修成功，请等待物业处理");
								finish();
							} else {
								ToastUtil.show(BaoXiuActivity.this, "报修失败，请重新提交");
							}
						} catch (JSONException e) {
							// Malformed JSON or a missing code field is only logged, and the user
							// sees nothing.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure also leaves the text in place.
						Toast.makeText(BaoXiuActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
