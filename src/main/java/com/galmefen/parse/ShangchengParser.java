/*
 * Turns a server response into goods entries for a listing. Each element of the "datas" array
 * becomes one ShangpinEntity, with its five fields copied as strings.
 */
package com.galmefen.parse;

import com.galmefen.entity.ShangpinEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangchengParser {

	/**
	 * One goods entry per "datas" element; a missing field ends the loop and keeps the entries
	 * read so far, never null.
	 */
	public static List<ShangpinEntity> getShangpinData(JSONObject response) {
		List<ShangpinEntity> data = new ArrayList<ShangpinEntity>();
		try {
			// A missing or non-array "datas" throws here, and the result is then an empty list.
			JSONArray array = response.getJSONArray("datas");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ShangpinEntity entity = new ShangpinEntity();
				// org.json's getString coerces non-string values, so a numeric price such as 12.5
				// arrives as "12.5".
				entity.setName(o.getString("name"));
				entity.setPrice(o.getString("price"));
				entity.setIntro(o.getString("intro"));
				entity.setUrl(o.getString("url"));
				entity.setCount(o.getString("count"));
				// An entry is added only after all five fields were read, so a half-filled entry
				// never reaches the list.
				data.add(entity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
