/*
 * onResume fetches the question list, parses it with StopCarZiXunParser into strings and sets it
 * on the ListView. A tap takes the id before the first dot of the tapped string and fetches that
 * question's reply into the text view. The list in data is shared between the fetch callback and
 * the click listener, so rows and data must come from the same response.
 */
package com.galmefen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmefen.R;
import com.galmefen.config.URLConfig;
import com.galmefen.parse.StopCarZiXunParser;
import com.galmefen.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	在线咨询：常见问题列表，点击问题显示它的回复
 **/

public class OnlineFragment extends Fragment {

	private Context context;
	private ListView lv;
	private TextView reply;
	private List<String> data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_online, container, false);
		// The hosting activity is kept as the context for adapters and toasts in the async
		// callbacks.
		context = getActivity();
		lv = (ListView) v.findViewById(R.id.online_listview);
		reply = (TextView) v.findViewById(R.id.online_reply);
		lv.setOnItemClickListener(itemClickListener);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetched on every resume, so the list reflects the server each time the fragment
		// returns.
		getQuestion();
	}

	// 获取问题列表，每项为“id.问题”
	private void getQuestion() {
		HttpUtils http = new HttpUtils();
		// This overload sends no parameters, so the server is asked for the whole list.
		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_ZIXUN_ONLINE_GETQUESTION,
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
							Log.i("dddd", "question=>" + js.toString());
							// A non-zero code leaves whatever list was shown before.
							if (js.getInt("code") == 0) {
								data = StopCarZiXunParser.getQuestin(js);
								lv.setAdapter(new ArrayAdapter<String>(context,
										android.R.layout.simple_list_item_1, data));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 问题的id在“id.问题”的第一个点之前
			String item = data.get(position);
			getReply(item.substring(0, item.indexOf('.')));
		}
	};

	// 获取某个问题的回复
	private void getReply(String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_ZIXUN_ONLINE_GETREPLY,
				params, new RequestCallBack<String>() {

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
							String s = StopCarZiXunParser.getReply(js);
							// The reply shows only when code is 0 and the parser returned text; a
							// null reply and an error code both give the no-reply toast.
							if (js.getInt("code") == 0 && s != null) {
								// Replaces the previous answer, so only the reply to the last
								// tapped question is visible.
								reply.setText(s);
							} else {
								ToastUtil.show(context, "暂无回复");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure leaves the last answer in place.
						Toast.makeText(context, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
