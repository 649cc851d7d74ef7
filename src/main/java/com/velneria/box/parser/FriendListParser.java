/*
 * Builds Friend records from a friend-list reply, copying each field only when its key exists.
 * Nothing is built unless the header level is "A" and dataList is present; otherwise the bean gets
 * an empty list.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：好友列表
 * 
 */
public class FriendListParser extends BaseParser<Friend> {

	public Bean<Friend> doParser(String jsonString, Bean<Friend> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Friend> friendList = new ArrayList<Friend>();
			if ("A".equals(bean.getLevel())) {
				if (jsonObject.has("dataList")) {
					JSONArray jsonDataList = jsonObject.getJSONArray("dataList");
					for (int i = 0; i < jsonDataList.length(); i++) {
						JSONObject friendStr = jsonDataList.getJSONObject(i);
						Friend friend = new Friend();
						if (friendStr.has("name")) {
							friend.setName(friendStr.getString("name"));
						}
						if (friendStr.has("sex")) {
							friend.setSex(friendStr.getString("sex"));
						}
						if (friendStr.has("showBirthday")) {
							friend.setBirthday(friendStr
									.getString("showBirthday"));
						}
						// When accountor is present it must be an object, or the parse stops. Its
						// account value is stored as the friend's mobile, not in a separate
						// account field.
						if (friendStr.has("accountor")) {
							JSONObject accountor = friendStr
									.getJSONObject("accountor");
							if (accountor.has("account")) {
								friend.setMobile(accountor.getString("account"));
							}
						}
						if (friendStr.has("id")) {
							friend.setId(friendStr.getString("id"));
						}
						if (friendStr.has("province")) {
							friend.setProvince(friendStr.getString("province"));
						}
						if (friendStr.has("city")) {
							friend.setCity(friendStr.getString("city"));
						}
						if (friendStr.has("photo")) {
							friend.setPhotoPath(friendStr.getString("photo"));
						}
						// Each item is added, so the list has one Friend per dataList entry.
						friendList.add(friend);
					}
				}
			}
			bean.setList(friendList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}
}
