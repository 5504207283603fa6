/*
 * Maps each object in the response's "datas" array to a FeiPinPriceEntity with id, name and price
 * strings, keeping array order.
 */
package com.galmefen.parse;

import com.galmefen.entity.FeiPinPriceEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeiPinParser {

	public static List<FeiPinPriceEntity> feiPinParser(JSONObject response) {
		List<FeiPinPriceEntity> data = new ArrayList<FeiPinPriceEntity>();

		try {
			JSONArray j = response.getJSONArray("datas");
			for (int i = 0; i < j.length(); i++) {
				JSONObject o = j.getJSONObject(i);
				FeiPinPriceEntity entity = new FeiPinPriceEntity();
				entity.setId(o.getString("id"));
				entity.setName(o.getString("name"));
				entity.setPrice(o.getString("price"));
				data.add(entity);
			}

		} catch (JSONException e) {
			// On a missing key or bad element the stack trace is printed and the partly filled
			// list is returned rather than null.
			e.printStackTrace();
		}
		return data;
	}

}
