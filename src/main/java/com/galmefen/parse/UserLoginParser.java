/*
 * Parses two kinds of response into entities: login data under "datas", and a changed-head result
 * under "data".
 */
package com.galmefen.parse;

import com.galmefen.entity.ChangedHead;
import com.galmefen.entity.UserLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginParser {
    
	public static UserLogin userLoginParser(JSONObject response){
		UserLogin user = new UserLogin();
		try {
			// A missing field stops copying, so earlier setters keep their values and later ones
			// are skipped, but the user object is still returned.
			JSONObject o = response.getJSONObject("datas");
			user.setUser_id(o.getString("user_id"));
			user.setMobile(o.getString("mobile"));
			user.setUser_name(o.getString("user_name"));
			user.setUser_avar(o.getString("user_avar"));
			user.setMoney(o.getString("money"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	// 修改用户头像
	public static ChangedHead changedHeadParser(JSONObject response){
		ChangedHead head = new ChangedHead();
		try {
			// This reads the key "data", not the "datas" key that the login parser reads.
			JSONObject o = response.getJSONObject("data");
			head.setFile(o.getString("file"));
			head.setUser_id(o.getString("user_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return head;
	}
	
	
}
