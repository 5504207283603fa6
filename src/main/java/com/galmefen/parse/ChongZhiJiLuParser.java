/*
 * Reads each element of the response's "datas" array into a ChongZhiJiLuEntity that holds money,
 * time and zong_money as strings.
 */
package com.galmefen.parse;

import com.galmefen.entity.ChongZhiJiLuEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongZhiJiLuParser {

	public static List<ChongZhiJiLuEntity> chongzhiParser(JSONObject response) {
		List<ChongZhiJiLuEntity> data = new ArrayList<ChongZhiJiLuEntity>();
		try {
			JSONArray ja = response.getJSONArray("datas");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				ChongZhiJiLuEntity entity = new ChongZhiJiLuEntity();
				entity.setMoney(j.getString("money"));
				entity.setTime(j.getString("time"));
				entity.setZong_money(j.getString("zong_money"));
				data.add(entity);
			}

		} catch (JSONException e) {
			// A failure stops the loop, and entries parsed before it stay in the returned list, so
			// callers get a list rather than null.
			e.printStackTrace();
		}
		return data;
	}
}
