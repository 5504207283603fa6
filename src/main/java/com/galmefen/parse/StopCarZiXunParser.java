/*
 * Four static parsers read responses whose payload sits under "datas". Two build lists of
 * NewZixunEntity and AnswerEntity from an array, one builds display strings from question objects,
 * and one pulls a single reply string out of an object. Each catches JSONException and prints it.
 * The three list parsers then return the entries built before the failure, and getReply returns
 * null.
 */
package com.galmefen.parse;

import com.galmefen.entity.AnswerEntity;
import com.galmefen.entity.NewZixunEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopCarZiXunParser {

	public static List<NewZixunEntity> getNewZixun(JSONObject response) {
		List<NewZixunEntity> data = new ArrayList<NewZixunEntity>();
		try {
			JSONArray array = response.getJSONArray("datas");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				NewZixunEntity entity = new NewZixunEntity();
				entity.setConsult_id(o.getString("consult_id"));
				entity.setUser_id(o.getString("user_id"));
				entity.setInfo(o.getString("info"));
				entity.setUser_name(o.getString("user_name"));
				entity.setUser_avar(o.getString("user_avar"));
				entity.setZan_count(o.getString("zan_count"));
				data.add(entity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static List<AnswerEntity> getAnswer(JSONObject response) {
		List<AnswerEntity> data = new ArrayList<AnswerEntity>();
		try {
			JSONArray array = response.getJSONArray("datas");
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.getJSONObject(i);
				AnswerEntity entity = new AnswerEntity();
				entity.setConsult_id(j.getString("consult_id"));
				// The keys "from_info" and "from_user_id" are stored through setForm_info and
				// setForm_user_id.
				entity.setForm_info(j.getString("from_info"));
				entity.setForm_user_id(j.getString("from_user_id"));
				entity.setFrom_user_avar(j.getString("from_user_avar"));
				entity.setFrom_user_name(j.getString("from_user_name"));
				entity.setReply_id(j.getString("reply_id"));
				entity.setTo_info(j.getString("to_info"));
				entity.setTo_user_id(j.getString("to_user_id"));
				data.add(entity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static List<String> getQuestin(JSONObject response) {
		List<String> data = new ArrayList<String>();
		try {
			JSONArray array = response.getJSONArray("datas");
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.getJSONObject(i);
				String s_ques = j.getString("question");
				String s_id = j.getString("id");
				// Each entry is the id, a dot, then the question text, so id "3" with question
				// "How to pay" gives "3.How to pay".
				String s = new StringBuilder(String.valueOf(s_id)).append(".").append(s_ques)
						.toString();
				data.add(s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String getReply(JSONObject response) {
		String s = null;
		try {
			// Here "datas" must be an object rather than an array, and s stays null if it or
			// "reply" is missing.
			s = response.getJSONObject("datas").getString("reply");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;

	}

}
