/*
 * Turns the "datas" array of a JSON response into a list of AddressManagerEntity objects, one per
 * element, copying eight string fields from each. A JSONException, such as a missing key or a
 * "datas" that is not an array, is printed and ends parsing, and the list is still returned with
 * the entries already built.
 */
package com.galmefen.parse;

import com.galmefen.entity.AddressManagerEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerParser {

	public static List<AddressManagerEntity> addressManagerEntityParser(
			JSONObject response) {
		List<AddressManagerEntity> data = new ArrayList<AddressManagerEntity>();
		try {
			JSONArray j = response.getJSONArray("datas");
			for (int i = 0; i < j.length(); i++) {
				JSONObject o = j.getJSONObject(i);
				AddressManagerEntity entity = new AddressManagerEntity();
				entity.setAddress_id(o.getString("address_id"));
				entity.setName(o.getString("name"));
				// The JSON key "mobile" is stored through setMoblie.
				entity.setMoblie(o.getString("mobile"));
				entity.setFull_address(o.getString("full_address"));
				entity.setProvince(o.getString("province"));
				entity.setCity(o.getString("city"));
				entity.setRegion(o.getString("region"));
				entity.setStreet(o.getString("street"));
				data.add(entity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
