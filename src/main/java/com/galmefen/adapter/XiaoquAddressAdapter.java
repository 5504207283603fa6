/*
 * Lists access-card addresses as checkable rows and publishes totals for the checked ones over
 * EventBus. Each row's CheckBox carries its position as a tag and shares one listener. That
 * listener writes the new state back into the address, then walks the whole list to total the log
 * ids, prices and areas.
 */
package com.galmefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galmefen.R;
import com.galmefen.entity.XiaoquAddress;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁卡地址
 */
public class XiaoquAddressAdapter extends BaseAdapter {
	private List<XiaoquAddress> data = new ArrayList<>();
	private LayoutInflater inflater;
	
	public XiaoquAddressAdapter(Context c) {
		inflater=LayoutInflater.from(c);
	}
	/**
	 * Replaces the contents of the same internal list and redraws.
	 */
	public void addData(List<XiaoquAddress> datas){
		data.clear();
		data.addAll(datas);
		notifyDataSetChanged();
	}
	
	public List<XiaoquAddress> getData() {
		return data;
	}
	

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public XiaoquAddress getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView== null) {
			convertView = inflater.inflate(R.layout.xiaoqu_address_adapter, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		XiaoquAddress address=getItem(position);
		// The tag and listener are set before setChecked, because setChecked fires the listener
		// when the state changes and the listener reads the position from the tag.
		holderView.check.setTag(position);
		holderView.check.setOnCheckedChangeListener(listener);
		holderView.check.setChecked(address.isCheck);
		// Shows the home and the address joined by a dash.
		holderView.home.setText(address.getHome()+"-"+address.getAddress());
		return convertView;
	}

	class HolderView {
		private CheckBox check;
		private TextView home;
		public HolderView(View v) {
			check =(CheckBox)v.findViewById(R.id.xiaoqu_address_check);
			home =(TextView)v.findViewById(R.id.xiaoqu_address_home);
		}
	}
	
	private CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// This is the position stored by getView; the tag is an Integer that is unboxed here.
			int position=(int)buttonView.getTag();
			data.get(position).isCheck=isChecked;
			float money=0;
			float area=0;
			String logs="";
			
			// 汇总所有选中项的日志编号、费用和面积
			for (int i = 0; i < data.size(); i++) {
				// Items are checked in list order, and the totals so far are carried forward.
				if (data.get(i).isCheck) {
					logs+=data.get(i).getLog_id()+",";
					money+=data.get(i).getPrice();
					// A non-numeric area throws NumberFormatException.
					area+=Float.parseFloat(data.get(i).getArea());
					// One event is posted per checked item with the running totals, so the last
					// event carries the full sums. Example: checked A (price 10, area "50"),
					// unchecked B, checked C (price 5, area "30"). This posts area "50.0", money
					// 10, logs "A,", then area "80.0", money 15, logs "A,C,".
					EventBus.getDefault().post(new XiaoquAddress("",area+"",money,logs,""));
				}else{
					// A zero event is posted only for unchecked items met while both totals are
					// still zero. With nothing checked, one zero event goes out per item.
					if (!data.get(i).isCheck&&(money==0)&&(area==0)) {
						EventBus.getDefault().post(new XiaoquAddress("","0",0,"",""));
					}
				}
			}
		}
	};
}
