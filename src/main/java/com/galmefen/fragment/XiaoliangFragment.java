/*
 * Loads a goods list by POST and shows it in a two-column pull-to-refresh grid, reloading on each
 * pull-down. A successful answer with code 0 replaces data and the grid's adapter together, so a
 * tapped position indexes the list the grid is showing. Tapping an item copies its name, price,
 * intro and image URL into a detail popup that is built on first use and reused, then centres it
 * on the screen until its back image is tapped.
 */
package com.galmefen.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.azy.app.news.view.pullrefresh.PullToRefreshBase;
import com.azy.app.news.view.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.azy.app.news.view.pullrefresh.PullToRefreshGridView;
import com.galmefen.R;
import com.galmefen.adapter.ShangpinAdapter;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.ShangpinEntity;
import com.galmefen.parse.ShangchengParser;
import com.galmefen.view.Myroundcacheimageview;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class XiaoliangFragment extends Fragment {
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private ShangpinAdapter adapter;
	private List<ShangpinEntity> data;
	private String id;
	private PopupWindow popupWindow;
	private String name1;
	private String price1;
	private String xiangqing1;
	private String url1;
	private String sort1;
	private TextView sort;
	private TextView name;
	private TextView price;
	private TextView xiangqing;
	private Myroundcacheimageview pic;
	private Myroundcacheimageview big_pic;
	private ImageView back;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_xiaoliang, container, false);
		// Initialises the org.xutils framework with the application context each time the view is
		// created.
		x.Ext.init(getActivity().getApplication());

		mPullRefreshGridView = (PullToRefreshGridView) v
				.findViewById(R.id.fragment_xiaoliang);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setNumColumns(2);
		// The request answers later through the callback in getData, so the grid stays empty until
		// then; item taps need data, which only a successful load sets.
		getData();
		mPullRefreshGridView
				.setOnRefreshListener(new OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						getData();
					}

					// There is no paging; only pull-down triggers getData.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}
				});
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(item_listener);
		return v;
	}

	private OnItemClickListener item_listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
			name1 = data.get(i).getName();
			price1 = data.get(i).getPrice();
			xiangqing1 = data.get(i).getIntro();
			url1 = data.get(i).getUrl();
			
			// This must run before the setText calls below, since on the first tap it is what
			// assigns name, price, xiangqing, pic and big_pic.
			setPopupwindow();
			name.setText(name1);
			// The price string is shown after a "￥" sign, e.g. "12.50" becomes "￥12.50".
			price.setText("￥"+price1);
			xiangqing.setText(xiangqing1);
			pic.setImageUrl(url1);
			big_pic.setImageUrl(url1);
			
			// The anchor is found in the activity's views, so the hosting activity's layout must
			// contain this id; with CENTER and zero offsets it only supplies the window.
			popupWindow.showAtLocation((View) getActivity().findViewById(R.id.shangpinsort_layout_continar),
					Gravity.CENTER, 0, 0);
		}
	};
	
	private void setPopupwindow() {
		// Built only once; later taps reuse the same window and the views cached in the fields
		// below, changing only their contents.
		if (popupWindow == null) {
			ViewGroup group = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
					R.layout.popupwindow_shangpin_xiangqing, null);
			popupWindow = new PopupWindow(group, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			popupWindow.setHeight(display.getHeight() * 1);
			sort = (TextView) group.findViewById(R.id.popupwindow_shangpin_xiangqing_sort);
			name = (TextView) group.findViewById(R.id.popupwindow_shangpin_xiangqing_name);
			price = (TextView) group.findViewById(R.id.popupwindow_shangpin_xiangqing_price);
			xiangqing = (TextView) group.findViewById(R.id.popupwindow_shangpin_xiangqing_jieshao);
			pic = (Myroundcacheimageview) group.findViewById(R.id.popupwindow_shangpin_xiangqing_pic);
			big_pic = (Myroundcacheimageview) group.findViewById(R.id.popupwindow_shangpin_xiangqing_big_pic);
			back = (ImageView) group.findViewById(R.id.popupwindow_shangpin_xiangqing_back);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
			back.setOnClickListener(popup_listener);
		}
	}
	private OnClickListener popup_listener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			popupWindow.dismiss();
		}
	};
	
	private void getData() {
		// Every request asks for class_id 1 in order 0, using a new HttpUtils instance.
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", "1");
		params.addBodyParameter("order", "0");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT
				+ URLConfig.URL_SHANGPIN_GOODS_LIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The refresh indicator is ended first, on success and failure alike, so
						// it stops even when the answer is then dropped.
						mPullRefreshGridView.onPullDownRefreshComplete();
						if (getActivity() == null) {
							return; // the screen was left before the answer came
						}
						try {
							JSONObject js = new JSONObject(
									responseInfo.result);
							Log.i("dddd", "loaddata()=>" + js.toString());
							// Any other code, and JSON without a code field, leaves the current
							// grid untouched; parse errors are only printed.
							if (js.getInt("code") == 0) {
								data = ShangchengParser.getShangpinData(js);
								// A new adapter per load means the grid shows only this answer's
								// items instead of appending them to the previous list.
								adapter = new ShangpinAdapter(getActivity());
								adapter.addData(data);
								mGridView.setAdapter(adapter);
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
						mPullRefreshGridView.onPullDownRefreshComplete();
						if (getActivity() == null) {
							return;
						}
						// Asks the user to check their network; nothing is retried until the next
						// pull-down.
						Toast.makeText(getActivity(), "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
