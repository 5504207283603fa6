/*
 * Lists a user's saved addresses and lets each one be edited or deleted through a server. Each row
 * binds one entry and gets fresh listeners for its default toggle, edit and delete buttons. Edit
 * builds a new full-screen popup through initWindow and copies the entry into adapter fields,
 * which the popup's shared listener then reads. Save posts the edited text and region, delete
 * posts the address id, and both only report the server's code with a toast. Region changes go
 * through a picker dialog whose choice replaces the values saveAddress sends.
 */
package com.galmefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmefen.R;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.AddressManagerEntity;
import com.galmefen.util.ToastUtil;
import com.galmefen.view.MyDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerAdapter extends BaseAdapter {
	private List<AddressManagerEntity> data;
	private Context context;
	private LayoutInflater flater;
	private Activity ownerActivity;

	/**
	 * Recreated on each edit click, so it and the popup widgets below always refer to the most
	 * recently opened entry.
	 */
	private PopupWindow update_window;

	private EditText name, mobile, jiedao, xiangxiaddress;
	private TextView diqu, delete_address, save;
	private ImageView pop_back;

	/**
	 * One flag for the whole adapter, flipped by any row's default button rather than kept per row
	 * or per entry.
	 */
	private boolean defaultSelected = true;

	/**
	 * Snapshot of the entry taken by initWindow; addressId_s is the id that the popup's delete and
	 * save send.
	 */
	private String name_s, mobile_s, country_s, province_s, city_s, jiedao_s, xiangxiaddress_s, addressId_s;

	/**
	 * What saveAddress sends: the edited entry's own province, city and region when the popup
	 * opens, replaced when the region dialog is confirmed.
	 */
	private String sheng, shi, qu;

	/**
	 * The list is kept as given, not copied, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	public AddressManagerAdapter(Context context, List<AddressManagerEntity> list, Activity ownerActivity) {
		this.ownerActivity = ownerActivity;
		this.context = context;
		data = list;
		Log.i("adapter", "adapter" + data);
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AddressManagerEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.adapter_address_manager, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		final AddressManagerEntity entity = getItem(position);
		holderView.name.setText(entity.getName());
		holderView.mobile.setText(entity.getMoblie());
		holderView.full_address.setText(entity.getFull_address());

		// A final copy of the holder, so the click listener below can reach this row's default
		// view.
		final HolderView view = holderView;

		holderView.moren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the flag true, the row gets the selected icon and the flag goes false; the
				// next tap on any row then shows the unselected icon. setBounds is needed because
				// setCompoundDrawables draws each drawable at its bounds, which start empty.
				if (defaultSelected) {
					Drawable drawable = context.getResources().getDrawable(R.drawable.address_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					view.moren.setCompoundDrawables(drawable, null, null, null);
					defaultSelected = false;
				} else {
					Drawable drawable = context.getResources().getDrawable(R.drawable.address_noselect);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					view.moren.setCompoundDrawables(drawable, null, null, null);
					defaultSelected = true;
				}
			}
		});

		holderView.bianji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// initWindow must run first, because it creates the widgets filled here and sets
				// the name_s fields they read. The region shows as province, city and region
				// joined with no separator, so A, B and C give "ABC".
				initWindow(entity);
				name.setText(name_s);
				mobile.setText(mobile_s);
				diqu.setText(province_s + city_s + country_s);
				jiedao.setText(jiedao_s);
				xiangxiaddress.setText(xiangxiaddress_s);

				// Anchored to the activity's root layout, looked up by id, and centered with no
				// offset.
				update_window.showAtLocation((View) ownerActivity.findViewById(R.id.addressmanager_total_layout),
						Gravity.CENTER, 0, 0);
			}
		});

		holderView.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes by this row's entry id without opening the popup.
				delete_address(entity.getAddress_id());
			}
		});
		return convertView;
	}

	/**
	 * Builds a new popup for the given entry on each call, so the fields drop the earlier popup's
	 * widgets.
	 */
	private void initWindow(AddressManagerEntity entity) {
		name_s = entity.getName();
		mobile_s = entity.getMoblie();
		province_s = entity.getProvince();
		city_s = entity.getCity();
		country_s = entity.getRegion();
		sheng = province_s;
		shi = city_s;
		qu = country_s;
		jiedao_s = entity.getStreet();
		xiangxiaddress_s = entity.getFull_address();
		addressId_s = entity.getAddress_id();
		ViewGroup member_floor_pop = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.popupwindow_addressmanager_update, null);
		update_window = new PopupWindow(member_floor_pop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		Display display = ownerActivity.getWindowManager().getDefaultDisplay();
		// Multiplying by 1 leaves the popup exactly the display height.
		update_window.setHeight(display.getHeight() * 1);
		name = (EditText) member_floor_pop.findViewById(R.id.popupwindow_addressmanager_update_name);
		mobile = (EditText) member_floor_pop.findViewById(R.id.popupwindow_addressmanager_update_moblie);
		diqu = (TextView) member_floor_pop.findViewById(R.id.popupwindow_addressmanager_update_diqu);
		jiedao = (EditText) member_floor_pop.findViewById(R.id.popupwindow_addressmanager_update_jiedao);
		xiangxiaddress = (EditText) member_floor_pop.findViewById(R.id.popupwindow_address_update_xiangxidizhi);
		delete_address = (TextView) member_floor_pop.findViewById(R.id.popupwindow_address_update_delete);
		save = (TextView) member_floor_pop.findViewById(R.id.popupwindow_addressmanager_update_save);
		pop_back = (ImageView) member_floor_pop.findViewById(R.id.popupwindow_address_update_back);

		// new ColorDrawable() has color 0, which gives a transparent background.
		update_window.setBackgroundDrawable(new ColorDrawable());
		update_window.setFocusable(true);
		update_window.setOutsideTouchable(false);

		delete_address.setOnClickListener(listener);
		save.setOnClickListener(listener);
		diqu.setOnClickListener(listener);
		pop_back.setOnClickListener(listener);
	}

	/**
	 * Reads adapter fields set by the latest initWindow, so save and delete act on the last opened
	 * entry.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.popupwindow_address_update_back:
				update_window.dismiss();
				break;
			case R.id.popupwindow_addressmanager_update_save:
				saveAddress();
				break;
			case R.id.popupwindow_addressmanager_update_diqu:
				setCity_address();
				break;
			case R.id.popupwindow_address_update_delete:
				delete_address(addressId_s);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Opens the region picker. Only the confirm button copies the chosen text into the popup, and
	 * the province, city and region into sheng, shi and qu, all read through static getters on
	 * MyDialog.Builder. Cancelling keeps the earlier values.
	 */
	private void setCity_address() {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				diqu.setText(MyDialog.Builder.getMes());
				sheng = MyDialog.Builder.getProvinceMes();
				shi = MyDialog.Builder.getCityMes();
				qu = MyDialog.Builder.getCountryMes();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Sends name, mobile, street and detailed address as they stand in the edit fields, the region
	 * parts from sheng, shi and qu, and the id of the last opened entry. A code of 0 shows a
	 * success toast and any other code a failure toast, while an unparseable reply is only
	 * printed. The popup and the list are left as they are.
	 */
	private void saveAddress() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		params.addBodyParameter("name", name.getText().toString());
		params.addBodyParameter("mobile", mobile.getText().toString());
		params.addBodyParameter("code", "100000");
		params.addBodyParameter("province", sheng);
		params.addBodyParameter("city", shi);
		params.addBodyParameter("region", qu);
		params.addBodyParameter("street", jiedao.getText().toString());
		params.addBodyParameter("full_address", xiangxiaddress.getText().toString());
		params.addBodyParameter("address_id", addressId_s);
		HttpUtils http = new HttpUtils();
		// The endpoint is the shared base URL followed by the update path.
		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_ADDRESS__UPDATA, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject js = new JSONObject(responseInfo.result);
							Log.i("dddd", "loaddata()=>" + js.toString());
							int code = js.getInt("code");
							if (code == 0) {
								ToastUtil.show(context, "修改成功");
							} else {
								ToastUtil.show(context, "修改失败,所修改内容不能是空哦");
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
						// Covers transport errors, and it shows the same toast for every kind of
						// failure here.
						Toast.makeText(context, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Called both from a row's delete button, with that entry's id, and from the popup, with
	 * addressId_s. It handles the reply as saveAddress does: code 0 is success, any other code is
	 * shown as a missing address or no permission, and the local list is not changed.
	 */
	private void delete_address(String address) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", IDConfig.USER_ID);
		params.addBodyParameter("address_id", address);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_ADDRESS_DELETE, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject js = new JSONObject(responseInfo.result);
							Log.i("dddd", "loaddata()=>" + js.toString());
							int code = js.getInt("code");
							if (code == 0) {
								ToastUtil.show(context, "删除成功");
							} else {
								ToastUtil.show(context, "地址不存在或无操作权限");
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
						Toast.makeText(context, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Caches the six views of one address row so recycled rows skip findViewById.
	 */
	class HolderView {
		private TextView name, mobile, full_address, moren, bianji, delete;

		public HolderView(View v) {
			name = (TextView) v.findViewById(R.id.adapter_address_manager_name);
			mobile = (TextView) v.findViewById(R.id.adapter_address_manager_mobile);
			full_address = (TextView) v.findViewById(R.id.adapter_address_manager_full_address);
			moren = (TextView) v.findViewById(R.id.adapter_address_manager_moren);
			bianji = (TextView) v.findViewById(R.id.adapter_address_manager_bianji);
			delete = (TextView) v.findViewById(R.id.adapter_address_manager_delete);
		}

	}
}
