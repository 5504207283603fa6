/*
 * Builds one ShouYeEntity from the "datas" object of a response. Its "advs" array becomes a list
 * of ShouYeAdvsEntity, and its "zan_count" object becomes a ShouYeZanEntity holding three
 * integers.
 */
package com.galmefen.parse;

import com.galmefen.entity.ShouYeAdvsEntity;
import com.galmefen.entity.ShouYeEntity;
import com.galmefen.entity.ShouYeZanEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouYeParser {

	public static ShouYeEntity getShouYe(JSONObject response) {
		ShouYeEntity entity = new ShouYeEntity();
		try {
			JSONObject js = response.getJSONObject("datas");

			JSONArray array = js.getJSONArray("advs");
			List<ShouYeAdvsEntity> data = new ArrayList<ShouYeAdvsEntity>();
			for (int i = 0; i < array.length(); i++) {
				ShouYeAdvsEntity advEntity = new ShouYeAdvsEntity();
				JSONObject advs = array.getJSONObject(i);
				advEntity.setId(advs.getString("id"));
				advEntity.setType(advs.getString("type"));
				advEntity.setUrl(advs.getString("url"));
				advEntity.setTitle(advs.getString("title"));
				advEntity.setCover(advs.getString("cover"));
				data.add(advEntity);
			}
			// The ad list is attached only after every element parses, so a failure in "advs"
			// leaves the entity with no list and also skips the zan counts.
			entity.setData(data);
			
			JSONObject zanJson = js.getJSONObject("zan_count");
			ShouYeZanEntity zanEntity = new ShouYeZanEntity();
			// getInt throws if a count is absent or not numeric, which leaves the zan entity unset
			// while the ad list stays.
			zanEntity.setType1(zanJson.getInt("type1"));
			zanEntity.setType2(zanJson.getInt("type2"));
			zanEntity.setType3(zanJson.getInt("type3"));
			entity.setZanEntity(zanEntity);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The entity is returned even after a failure, possibly with nothing set.
		return entity;
	}

}
