/*
 * Builds a list of followed stores from dataList, taking id, logo path, star count, distance,
 * address, name, hot flag and the first activity's title and end time. Entries are built only for
 * an "A" level header, and dataList is required in that case.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：已经关注的商家
 * 
 */
public class FollowedStoreParser extends BaseParser<Store> {

	public Bean<Store> doParser(String jsonString, Bean<Store> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Store> storeList = new ArrayList<Store>();
			if ("A".equals(bean.getLevel())) {
				JSONArray jsonArray = jsonObject.getJSONArray("dataList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonData = jsonArray.getJSONObject(i);
					Store store = new Store();
					if (jsonData.has("id")) {
						store.setStoreId(jsonData.getString("id"));
					}
					if (jsonData.has("logo")) {
						JSONObject logo = jsonData
								.getJSONObject("logo");
						if (logo.has("path")) {
							store.setStoreLogo(logo.getString("path"));
						}
					}
					// The star count is the single character at index 4 of creditLevel. A value
					// shorter than five characters throws StringIndexOutOfBoundsException, which
					// the JSONException catch does not handle.
					if (jsonData.has("creditLevel")) {
						store.setStarNum(String.valueOf(jsonData.getString(
								"creditLevel").charAt(4)));
					}
					if (jsonData.has("distance")) {
						store.setDistance(jsonData.getString("distance"));
					}
					if (jsonData.has("address")) {
						store.setAddress(jsonData.getString("address"));
					}
					if (jsonData.has("name")) {
						store.setStoreName(jsonData.getString("name"));
					}
					if (jsonData.has("isHotBusinesser")) {
						store.setIsSale(jsonData
								.getString("isHotBusinesser"));
					}
					if (jsonData.has("newActivityList")) {
						// optJSONArray yields null instead of throwing when the value is not an
						// array.
						JSONArray jsonActivityList = jsonData
								.optJSONArray("newActivityList");
						// Only the first activity is shown. For a null or non-array value, or an
						// empty array, the activity fields stay unset.
						if (jsonActivityList != null && jsonActivityList.optJSONObject(0) != null) {
							store.setStoreActivity(jsonActivityList
									.optJSONObject(0).optString("activityTitle"));
							store.setFinishTime(jsonActivityList
									.optJSONObject(0).optString(
											"showActivityOverdueTime"));
						}
					}
					// A store is added even when none of its keys are present, leaving all of its
					// fields unset.
					storeList.add(store);
				}

			}
			bean.setList(storeList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}
}
