/*
 * Lists the newest parking-consult questions and lets the user publish one. getData POSTs with no
 * body to URL_BOOT + URL_STOP_ZIXUN_NEWZIXUN, and on code 0 it parses the result with
 * StopCarZiXunParser.getNewZixun into a new StopCarZixunAdapter. The publish button opens a dialog
 * with a text box. Confirming non-empty text POSTs "user_id" and "info" to
 * URL_STOP_ZIXUN_NEWZIXUN_FABU and shows a toast with the outcome. A successful post does not
 * reload the list; new entries appear only on the next resume or pull-down.
 */
package com.galmefen.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.azy.app.news.view.pullrefresh.PullToRefreshBase;
import com.azy.app.news.view.pullrefresh.PullToRefreshListView;
import com.galmefen.R;
import com.galmefen.adapter.StopCarZixunAdapter;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.NewZixunEntity;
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
 * 	最新问题的fragment
 **/

public class NewZiXunFragment extends Fragment {

	/**
	 * Captured in onCreateView so that the failure Toast in getData's callback has a Context.
	 */
	private Context context;
	private ListView lv;
	private PullToRefreshListView pullToRefreshListView;
	private StopCarZixunAdapter adapter;
	private ImageView fabu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_newzixun, container, false);
		context=getActivity();
		pullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.fragment_newzixun_listview);
		// Scroll loading is enabled, yet the pull-up handler below only completes the indicator.
		pullToRefreshListView.setScrollLoadEnabled(true);

		lv = pullToRefreshListView.getRefreshableView();
		lv.setDividerHeight(0);
		
		fabu = (ImageView) v.findViewById(R.id.fragment_newzixun_fabu);
		// The publish button is wired here, once, while the refresh listener is attached later, in
		// onResume.
		fabu.setOnClickListener(clickListener);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the question list each time the fragment returns to the foreground.
		getData();
		pullToRefreshListView.setOnRefreshListener(refreshListener);
	}

	// 上下拉刷新的监听
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getData();
			// The request is asynchronous, so the pull-down indicator closes before the data
			// arrives.
			pullToRefreshListView.onPullDownRefreshComplete();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pullToRefreshListView.onPullUpRefreshComplete();
		}
	};

	private void getData() {
		HttpUtils http = new HttpUtils();
		// Uses the send overload without RequestParams, because this endpoint receives no body
		// fields.
		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT+URLConfig.URL_STOP_ZIXUN_NEWZIXUN,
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
							// A missing "code" throws and is only printed by the catch below,
							// while a non-zero code silently keeps the old list.
							int code = js.getInt("code");
							if (code == 0) {
								// 解析资讯
								List<NewZixunEntity> data1 = StopCarZiXunParser.getNewZixun(js);
								Log.i("dddd","data1=>"+data1);
								// The adapter is replaced on each successful load rather than
								// appended to, so every refresh shows exactly the server's latest
								// list.
								adapter = new StopCarZixunAdapter(getActivity(),data1);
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
						Toast.makeText(context, "请检查您的网络",Toast.LENGTH_SHORT).show();
					}
				});

	}

	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A new EditText is made for each click and declared final, so the positive-button
			// listener can read its text after the dialog closes.
			final EditText inputServer = new EditText(getActivity());
			inputServer.setFocusable(true);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("请输入发布的内容").setIcon(R.drawable.zixun_answer)
					.setView(inputServer).setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String inputName = inputServer.getText().toString();
					// Only the length is checked, so whitespace-only input such as "  " (length 2)
					// passes the check and is posted.
					if (inputName.length() <= 0) {
						ToastUtil.show(getActivity(), "发布的消息不能为空");
					} else {
						// 用户id
						String id = getActivity()
								.getSharedPreferences("isLogin", Context.MODE_PRIVATE)
								.getString("user_id", null);
						RequestParams params = new RequestParams();
						params.addBodyParameter("user_id", id);
						params.addBodyParameter("info", inputName);

						HttpUtils http = new HttpUtils();
						http.send(HttpRequest.HttpMethod.POST,	URLConfig.URL_BOOT+ URLConfig.URL_STOP_ZIXUN_NEWZIXUN_FABU,
										params, new RequestCallBack<String>() {

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {

											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												Log.i("response=>","response=>"+responseInfo.result);
												try {
													JSONObject js = new JSONObject(
															responseInfo.result);
													int code = js.getInt("code");
													// Code 0 shows the success toast and any other code
													// shows the failure toast, while malformed JSON only
													// prints a stack trace and shows no toast.
													if (code == 0) {
														ToastUtil.show(getActivity(), "发布成功");

													} else {
														ToastUtil.show(getActivity(), "发布失败");
													}

												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onStart() {

											}

											@Override
											public void onFailure(HttpException error,
													String msg) {

												// A network failure reports through getActivity()
												// rather than the cached context used in getData.
												ToastUtil.show(getActivity(), "请检查您的网络");
											}
										});
					}
				}
			});
			// The dialog is built and shown anew on every click of the publish button.
			builder.show();
		}
	};
}
