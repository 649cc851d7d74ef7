/*
 * Builds Friend records from a "fate" reply, taking profile fields from each item's nested member
 * object and the coordinates from the item itself. Items with an empty or null member are skipped,
 * so the list can be shorter than dataList. A JSONException stops the parse before setList.
 */
package com.velneria.box.parser;

import android.text.TextUtils;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：缘分数据解析
 * 
 */
public class FateParser extends BaseParser<Friend> {

	public Bean<Friend> doParser(String jsonString, Bean<Friend> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Friend> friendList = new ArrayList<Friend>();
			if ("A".equals(bean.getLevel())) {
				if (jsonObject.has("dataList")) {
					JSONArray jsonArray = jsonObject.getJSONArray("dataList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject friendStr = jsonArray.getJSONObject(i);
						String memberStr = friendStr.optString("member");
						// member中可能为空
						if (TextUtils.isEmpty(memberStr) || "null".equals(memberStr)) {
							continue;
						}
						// The member value is parsed again from the string form that optString
						// returned.
						JSONObject member = new JSONObject(memberStr);
						Friend friend = new Friend();
						friend.setId(member.optString("id"));
						friend.setName(member.optString("name"));
						friend.setSex(member.optString("sex"));
						friend.setBirthday(member.optString("showBirthday"));
						friend.setMobile(member.optString("phone"));
						friend.setPhotoPath(member.optString("photo"));
						friend.setProvince(member.optString("province"));
						friend.setCity(member.optString("city"));
						String accountorStr = member.optString("accountor");
						// A member without accountor gives an empty string here, which the
						// JSONObject constructor rejects. One such item therefore ends the parse
						// before setList is reached.
						JSONObject accountor = new JSONObject(accountorStr);
						friend.setAccount(accountor.optString("account"));
						// 添加经纬度
						friend.setFateAddressX(friendStr.optString("fateAddressX"));
						friend.setFateAddressY(friendStr.optString("fateAddressY"));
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
