/*
 * Builds a list of gift categories from a reply, each GiftType holding its name and a Gift list
 * with id, name and one picture path. Parsing happens only when the header level is "A". Any
 * JSONException stops it before setList, which leaves the bean's list untouched.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Gift;
import com.velneria.box.model.GiftType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：礼品分类列表解析
 * 
 */
public class ChooseGiftParser extends BaseParser<GiftType> {

	public Bean<GiftType> doParser(String jsonString,
			Bean<GiftType> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<GiftType> giftTypeList = new ArrayList<GiftType>();
			if ("A".equals(bean.getLevel())) {
				if (jsonObject.has("dataList")) {
					JSONArray jsonDataList = jsonObject.getJSONArray("dataList");
					if (jsonDataList == null) {
						return bean;
					}
					for (int i = 0; i < jsonDataList.length(); i++) {
						JSONObject jsonData = jsonDataList.getJSONObject(i);
						GiftType giftType = new GiftType();
						// A new list is made per category, so a category without giftInTypeList
						// still gets an empty, non-null gift list.
						List<Gift> giftList = new ArrayList<Gift>();
						if (jsonData.has("giftTypeName")) {
							giftType.setGiftTypeName(jsonData.getString("giftTypeName"));
						}
						if (jsonData.has("giftInTypeList")) {
							JSONArray giftInTypeList = jsonData
									.getJSONArray("giftInTypeList");
							if (giftInTypeList != null) {
								for (int j = 0; j < giftInTypeList.length(); j++) {
									JSONObject giftInType = giftInTypeList
											.getJSONObject(j);
									Gift gift = new Gift();
									if (giftInType.has("id")) {
										gift.setGiftId(giftInType.getString("id"));
									}
									if (giftInType.has("giftName")) {
										gift.setGiftName(giftInType.getString("giftName"));
									}
									// Only the first image's path is used, and an empty
									// giftImageList leaves the gift's path unset. That first image
									// must have a path key, or the whole parse stops.
									if (giftInType.has("giftImageList")) {
										JSONArray jsonArray = giftInType
												.getJSONArray("giftImageList");
										if (jsonArray.length() > 0) {
											gift.setGiftPath(jsonArray
													.getJSONObject(0).getString(
															"path"));
										}
									}
									giftList.add(gift);
								}
							}
						}
						giftType.setGiftList(giftList);
						giftTypeList.add(giftType);
					}
				}
			}
			bean.setList(giftTypeList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}
}
