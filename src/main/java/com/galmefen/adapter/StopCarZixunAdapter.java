/*
 * Shows consulting questions with the asker's avatar, name, text and like count, and lets the user
 * reply to or like each one. getView binds a row, then attaches two click listeners that capture
 * that row's entity. The reply button opens a dialog and POSTs the typed text. The like count
 * POSTs a like and, on success, bumps the entity's count and redraws. Both requests send the
 * logged-in user's id from the "isLogin" shared preferences and show a toast on network failure.
 */
package com.galmefen.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galmefen.R;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.NewZixunEntity;
import com.galmefen.util.ToastUtil;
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

/**
 * 需要的实体类:  user_aver,name,info,zan_count
 */
public class StopCarZixunAdapter extends BaseAdapter {
	/**
	 * Used for inflation, dialogs, toasts and preference reads, so it has to be a context that can
	 * show an AlertDialog.
	 */
	private Context c;
	private List<NewZixunEntity> data;
	private String c_id, u_id;

	public StopCarZixunAdapter(Context c, List<NewZixunEntity> data) {
		this.c = c;
		this.data = data;
		Log.i("dssss", "adapter=>"+data);
	}

	/**
	 * addData and setData both replace the list reference instead of appending, then redraw.
	 */
	public void addData(List<NewZixunEntity> list) {
		data = list;
		notifyDataSetChanged();
	}

	public void setData(List<NewZixunEntity> list) {
		data = list;
		notifyDataSetChanged();
	}
	public List<NewZixunEntity> getData() {
		return data;
	}


	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public NewZixunEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			// The holder keeps the five child views, so recycled rows skip the lookups.
			convertView = LayoutInflater.from(c).inflate(R.layout.adapter_fragment_newzixun, null);
			holderView = new HolderView();
			holderView.user_aver = (Myroundcacheimageview) convertView.findViewById(R.id.adapter_fragment_newzixun_imageview);
			holderView.name = (TextView) convertView.findViewById(R.id.adapter_fragment_newzixun_name);
			holderView.info = (TextView) convertView.findViewById(R.id.adapter_fragment_newzixun_info);
			holderView.zan = (TextView) convertView.findViewById(R.id.adapter_fragment_newzixun_zan_count);
			holderView.answer = (TextView) convertView.findViewById(R.id.adapter_fragment_newzixun_answer);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// Declared final so the click listeners created below capture this row's entity.
		final NewZixunEntity entity = getItem(position);
		// Overwritten on each bind, so these hold only the last row bound. The requests below read
		// the consult from the entity and the user from the login.
		c_id = entity.getConsult_id();
		u_id = entity.getUser_id();
		holderView.user_aver.setImageUrl(entity.getUser_avar());
		holderView.name.setText(entity.getUser_name());
		holderView.info.setText(entity.getInfo());
		holderView.zan.setText(entity.getZan_count());
		// setOnClickListener replaces any listener left from an earlier bind, so on a recycled row
		// the button acts on the current entity.
		holderView.answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh EditText is built on each click and becomes the dialog's content view.
				final EditText inputServer = new EditText(c);
				inputServer.setFocusable(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setTitle("请输入回复的内容").setIcon(R.drawable.zixun_answer).setView(inputServer).setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String inputName = inputServer.getText().toString();
						// Empty text only shows a toast and sends nothing. Whitespace-only text
						// passes this check.
						if (inputName.length() <= 0) {
							ToastUtil.show(c, "回复的内容不能为空");
						} else {
							RequestParams params = new RequestParams();
							// When the login preferences hold no user_id, getString returns its
							// null default.
							params.addBodyParameter("user_id", c.getSharedPreferences("isLogin", Context.MODE_PRIVATE).getString("user_id", null));//用户ID
							params.addBodyParameter("consult_id", entity.getConsult_id());//针对的是哪个
							params.addBodyParameter("info", inputName);
							HttpUtils http = new HttpUtils();
							http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT+URLConfig.URL_STOP_ZIXUN_REPLY, params, new RequestCallBack<String>() {

								@Override
								public void onLoading(long total, long current, boolean isUploading) {

								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Log.i("response=>","response=>"+responseInfo.result);
									try {
										JSONObject obj=new JSONObject(responseInfo.result);
										// Only code 0 counts as a successful reply; any other code
										// shows the failure toast. A body that is not JSON or
										// lacks "code" only prints the stack trace.
										if(obj.getInt("code")==0){
											System.out.println();
											ToastUtil.show(c, "回复成功");
										}else{
											ToastUtil.show(c,"回复失败");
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
									ToastUtil.show(c, "请检查您的网络");
								}
							});
						}
					}
				});
				builder.show();
			}
		});
		// Clicking the like count itself sends the like.
		holderView.zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", c.getSharedPreferences("isLogin", Context.MODE_PRIVATE).getString("user_id", null));
				params.addBodyParameter("consult_id", entity.getConsult_id());

				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT+URLConfig.URL_STOP_ZIXUN_ZAN, params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("response=>", responseInfo.result);
						try {
							JSONObject obj=new JSONObject(responseInfo.result);
							// Code 1 means already liked, and any other code is taken as a new
							// like. The count is stored as text, so it is parsed and incremented:
							// "5" becomes "6", and a non-numeric count throws
							// NumberFormatException.
							if(obj.getInt("code")==1){
								ToastUtil.show(c, "您已经点击过赞了");
							}else{
								//更新视图中的赞数
								entity.setZan_count(Integer.parseInt(entity.getZan_count())+1+"");
								// The redraw makes getView rebind the row from the updated entity.
								notifyDataSetChanged();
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
						ToastUtil.show(c, "请检查您的网络");
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * The fields are assigned directly in getView after inflation.
	 */
	private class HolderView{
		Myroundcacheimageview user_aver;
		TextView name,info,zan,answer;
	}
}
