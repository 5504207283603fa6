/*
 * Lists consultation messages and lets the signed-in user reply to one of them. getView binds each
 * message's sender avatar, name and both texts, and gives the answer button a fresh listener that
 * opens a text dialog. A non-empty reply is posted with the user's id, the row's consult id and
 * the text, and the server's code is reported with a toast. addData appends more messages to the
 * shared list and refreshes the view.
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
import com.galmefen.entity.AnswerEntity;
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

public class AnswerAdapter extends BaseAdapter {
	private List<AnswerEntity> data;
	private Context context;
	private LayoutInflater flater;

	private String u_id, c_id;

	/**
	 * The list is stored as given, so getData returns that same list and addData changes it too.
	 */
	public AnswerAdapter(Context context, List<AnswerEntity> data) {
		this.context = context;
		this.data = data;
		flater = LayoutInflater.from(context);
	}

	/**
	 * Appends and refreshes; nothing here stops the same entries from being added twice.
	 */
	public void addData(List<AnswerEntity> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	public List<AnswerEntity> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AnswerEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.adapter_fragment_answer, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Captured as final for the dialog, so a recycled row's button always replies to the entry
		// bound last, not an earlier one.
		final AnswerEntity entity = getItem(position);
		u_id = entity.getForm_user_id();
		c_id = entity.getConsult_id();
		holderView.iv.setImageUrl(entity.getFrom_user_avar());
		holderView.name.setText(entity.getFrom_user_name());

		holderView.to_info.setText(entity.getTo_info());
		holderView.from_info.setText(entity.getForm_info());

		// A new listener on each bind replaces the previous one on the recycled button.
		holderView.answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog builds its own input field on each click, so text typed earlier is
				// never carried over.
				final EditText inputServer = new EditText(context);
				inputServer.setFocusable(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("请输入回复的内容").setIcon(R.drawable.zixun_answer).setView(inputServer)
						.setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String inputName = inputServer.getText().toString();
						// Only empty text is refused; whitespace such as a single space has length
						// 1 and is sent.
						if (inputName.length() <= 0) {
							ToastUtil.show(context, "回复的内容不能为空");
						} else {

							RequestParams params = new RequestParams();
							// the logged-in user answers; the consult is the clicked row's
							params.addBodyParameter("user_id", context.getSharedPreferences("isLogin", Context.MODE_PRIVATE).getString("user_id", null));
							params.addBodyParameter("consult_id", entity.getConsult_id());
							params.addBodyParameter("info", inputName);
							HttpUtils http = new HttpUtils();
							// Posts to the shared base URL followed by the reply path.
							http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT
									+ URLConfig.URL_STOP_ZIXUN_REPLY, params, new RequestCallBack<String>() {

								@Override
								public void onLoading(long total, long current, boolean isUploading) {

								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									Log.i("response=>", "response=>" + result);

									try {
										JSONObject js = new JSONObject(result);
										int code = js.getInt("code");
										// Code 0 means the reply was accepted and any other code
										// shows the failure toast, while an unparseable reply is
										// only printed.
										if (code == 0) {
											System.out.println();
											ToastUtil.show(context, "回复成功");
										} else {
											ToastUtil.show(context, "回复失败");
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

									// Shown for transport failures, before any reply body exists.
									ToastUtil.show(context, "请检查您的网络");
								}
							});
						}
					}
				});
				builder.show();
			}
		});

		holderView.newzixun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	/**
	 * Holds one row's views so a recycled row skips the lookups.
	 */
	class HolderView {
		private Myroundcacheimageview iv;
		private TextView name, answer, newzixun, from_info, to_info;

		public HolderView(View v) {
			iv = (Myroundcacheimageview) v.findViewById(R.id.adapter_fragment_answer_imageview);
			name = (TextView) v.findViewById(R.id.adapter_fragment_answer_name);
			from_info = (TextView) v.findViewById(R.id.adapter_fragment_frominfo);
			to_info = (TextView) v.findViewById(R.id.adapter_fragment_answer_toinfo);
			newzixun = (TextView) v.findViewById(R.id.adapter_fragment_answer_newzixun);
			answer = (TextView) v.findViewById(R.id.adapter_fragment_answer_answer1);
		}

	}
}
