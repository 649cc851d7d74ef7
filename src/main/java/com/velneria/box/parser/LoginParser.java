/*
 * Builds a User from a login response as the bean's entry, and copies authId and memberId straight
 * onto the bean. Fields are read only when the level is "A"; any other level still gets an empty
 * User. A JSONException skips setEntry, so the bean keeps whatever entry it held before.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser<User> {

	@Override
	public Bean<User> doParser(String jsonString, Bean<User> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			User user = new User();
			if ("A".equals(bean.getLevel())) {
				if(jsonObject.has("authId")){
					bean.setAuthId(jsonObject.optString("authId"));
				}
				if(jsonObject.has("memberId")){
					bean.setMemberId(jsonObject.optString("memberId"));
				}
				if (jsonObject.has("memberInfo")) {
					// memberInfo is parsed again from its text, so it must hold a JSON object;
					// anything else throws and no user is set.
					JSONObject memberInfo = new JSONObject(jsonObject.optString("memberInfo"));
					if(memberInfo.has("name")){
						user.setUserName(memberInfo.optString("name"));
					}
					if(memberInfo.has("showBirthday")){
						user.setBirthday(memberInfo.optString("showBirthday"));
					}
					if(memberInfo.has("sex")){
						user.setSex(memberInfo.getString("sex"));
					}
					// haveAccount comes from the top level of the response, but it is only read
					// when memberInfo exists.
					if(jsonObject.has("haveAccount")){
						user.setIsAddAccount(jsonObject.optString("haveAccount"));
					}
					if (memberInfo.has("myPhoto")) {
						String str_myPhoto = memberInfo.optString("myPhoto");
						if(str_myPhoto != null && !str_myPhoto.equals("null")){
							JSONObject myPhoto = new JSONObject(str_myPhoto);
							if(myPhoto.has("path")){
								String path = myPhoto.optString("path");
								user.setUserIcon(path);
							}
						}
					}
					if(memberInfo.has("photo")){
						user.setHxPhoto(memberInfo.optString("photo"));
					}
					
				}
			}
			bean.setEntry(user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
