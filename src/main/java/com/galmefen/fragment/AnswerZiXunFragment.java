/*
 * Shows the logged-in user's replies in a pull-to-refresh list. On every resume and every
 * pull-down it POSTs the user_id stored in the "isLogin" SharedPreferences to URL_BOOT +
 * URL_STOP_ZIXUN_ANSWER. When the JSON carries code 0, it parses the replies with
 * StopCarZiXunParser.getAnswer and installs a fresh AnswerAdapter. The refresh listener is
 * attached in onResume, after the view fields have been set in onCreateView.
 */
package com.galmefen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.azy.app.news.view.pullrefresh.PullToRefreshBase;
import com.azy.app.news.view.pullrefresh.PullToRefreshListView;
import com.galmefen.R;
import com.galmefen.adapter.AnswerAdapter;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.AnswerEntity;
import com.galmefen.parse.StopCarZiXunParser;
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
 *	停车宝中我的回答的界面
**/

public class AnswerZiXunFragment extends Fragment {

	private ListView listView;
	private AnswerAdapter adapter;
	private Context context;
	private PullToRefreshListView pullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_answer, container, false);
		// The Activity is kept here so that the network-failure Toast in the callback has a
		// Context.
		context=getActivity();
		pullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.fragment_answer_answerlistview);
		// Scroll loading is switched on, but the pull-up handler below loads nothing more.
		pullToRefreshListView.setScrollLoadEnabled(true);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume reloads the list whenever the user comes back to this screen.
		getData();
		pullToRefreshListView.setOnRefreshListener(refreshListener);
	}

	// 上下拉刷新的监听
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getData();
			// getData only starts an asynchronous request, so the spinner is dismissed right away,
			// before any response has arrived.
			pullToRefreshListView.onPullDownRefreshComplete();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up just ends the loading indicator, and no further page is requested.
			pullToRefreshListView.onPullUpRefreshComplete();
		}
	};

	private void getData() {

		// If no "user_id" has been stored, the default null is passed on to addBodyParameter
		// unchanged.
		String id = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE)
				.getString("user_id", null);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", id);
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT+ URLConfig.URL_STOP_ZIXUN_ANSWER, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONObject js;
						try {
							js = new JSONObject(responseInfo.result);
							Log.i("dddd","loaddata()=>"+ js.toString());
							// getInt throws JSONException when "code" is missing, and the catch
							// below only prints it. Any code other than 0 leaves the current list
							// untouched, with no message to the user.
							int code = js.getInt("code");
							if (code == 0) {
								// 解析我的回答
								List<AnswerEntity> data1 = StopCarZiXunParser
										.getAnswer(js);
								Log.i("dddd","data1 size()=>"+data1.size());
								// A new adapter is built on every successful response and replaces
								// the earlier one, so the list never accumulates entries across
								// refreshes.
								adapter = new AnswerAdapter(getActivity(),
										data1);

								listView.setAdapter(adapter);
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

						Toast.makeText(context, "请检查您的网络",
								Toast.LENGTH_SHORT).show();

					}
				});

	}

}
