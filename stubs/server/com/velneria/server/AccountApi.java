/* Part of the replacement backend server (see StubServer): version check and member accounts. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {

	static void register(StubServer s) {
		s.on("findVersionAndroid", req -> {
			JSONObject json = StubServer.answer("A", null);
			json.put("dataList", new JSONArray().put(s.db.getJSONObject("version")));
			return json;
		});
		s.on("login", req -> {
			JSONObject member = s.find("members", "account", req.p("account"));
			if (member == null || !member.getString("password").equals(req.p("password"))) {
				return StubServer.answer("B", "帐号或密码错误");
			}
			return loginAnswer(s, member);
		});
	}

	/** What LoginParser and the login screens read for a member who logged in. */
	static JSONObject loginAnswer(StubServer s, JSONObject member) throws Exception {
		JSONObject json = StubServer.answer("A", null);
		json.put("authId", s.login(member.getString("id")));
		json.put("memberId", member.getString("id"));
		json.put("isMember", "Y");
		json.put("haveAccount", member.optString("account").isEmpty() ? "N" : "Y");
		JSONObject info = new JSONObject();
		info.put("name", member.getString("name"));
		info.put("sex", member.getString("sex"));
		info.put("showBirthday", member.getString("birthday"));
		info.put("photo", member.getString("photo"));
		info.put("myPhoto", new JSONObject().put("path", member.getString("photo")));
		info.put("accountor", new JSONObject().put("account", member.optString("account")).put("password", member.getString("imPassword")));
		json.put("memberInfo", info);
		return json;
	}
}
