/*
 * Parsers for responses under "datas": an array of "home" names, a XiaoquInfo with its address
 * list, a PayEntity of payment fields, and a list of XiaoQuSort rows. xiaoquParser returns null on
 * a JSONException, and the others print the error and return what they had filled.
 */
package com.galmefen.parse;

import com.galmefen.entity.PayEntity;
import com.galmefen.entity.XiaoQuSort;
import com.galmefen.entity.XiaoquAddress;
import com.galmefen.entity.XiaoquInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoquParser {

	public static String[] xiaoquParser(JSONObject response) {
		String[] ss;
		try {
			JSONArray array = response.getJSONArray("datas");
			// The array is sized to the JSON array, so indexes match one to one, and an empty JSON
			// array gives a zero-length array, not null.
			ss = new String[array.length()];
			String name;
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				name = json.getString("home");
				ss[i] = name;
			}
		} catch (JSONException e) {
			// A failure discards the names already read, so callers must check for null.
			ss = null;
		}
		return ss;
	}

	public static XiaoquInfo xiaoquinfoParser(JSONObject response) {
		List<XiaoquAddress> data = new ArrayList<XiaoquAddress>();
		XiaoquInfo info = new XiaoquInfo();
		try {
			JSONObject o = response.getJSONObject("datas");
			info.setName(o.getString("name"));
			info.setHome(o.getString("home"));
			// total_price and each address price are read with getInt, so they must be numeric in
			// the JSON.
			info.setTotal_price(o.getInt("total_price"));
			info.setNum(o.getString("number"));

			JSONArray array = o.getJSONArray("address_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.getJSONObject(i);
				XiaoquAddress address = new XiaoquAddress();
				address.setAddress(j.getString("address"));
				address.setArea(j.getString("area"));
				address.setPrice(j.getInt("price"));
				address.setLog_id(j.getString("log_id"));
				// Every address copies the top-level home set above, so home must be read before
				// this loop.
				address.setHome(info.getHome());
				data.add(address);
			}

			// The list is attached only once all addresses parse, so a bad element leaves info
			// without data but with the fields set above.
			info.setData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}

	public static PayEntity payEntityParser(JSONObject response) {
		PayEntity payEntity = new PayEntity();
		try {
			JSONObject j = response.getJSONObject("datas");
			payEntity.setOut_trade_no(j.getString("out_trade_no"));
			// The JSON keys total_fee and notify_url are stored through setFee and setUrl.
			payEntity.setFee(j.getString("total_fee"));
			payEntity.setBody(j.getString("body"));
			payEntity.setSubject(j.getString("subject"));
			payEntity.setUrl(j.getString("notify_url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return payEntity;
	}

	public static List<XiaoQuSort> getXiaoQuSort(JSONObject response) {
		List<XiaoQuSort> data = new ArrayList<XiaoQuSort>();
		try {
			JSONArray array = response.getJSONArray("datas");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				XiaoQuSort sort = new XiaoQuSort();
				sort.setWuye_id(o.getString("wuye_id"));
				sort.setHome(o.getString("home"));
				sort.setPrice(o.getString("price"));
				data.add(sort);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
