/*
 * Turns a server reply into a list of Advertisement records for the home carousel, filling in each
 * record's type, goods, businesser and page ids and an image path. BaseParser calls it after
 * reading the header, and entries are built only when that header's level is "A".
 */
package com.velneria.box.parser;

import com.velneria.box.model.Advertisement;
import com.velneria.box.model.Bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：首页轮播图片
 * 
 */
public class AdParser extends BaseParser<Advertisement> {

	public Bean<Advertisement> doParser(String jsonString,
			Bean<Advertisement> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Advertisement> advertisementList = new ArrayList<Advertisement>();
			// Any other level, or a reply with no dataList key, still ends with an empty list
			// being set on the bean.
			if ("A".equals(bean.getLevel())) {
				if (jsonObject.has("dataList")) {
					JSONArray jsonDataList = jsonObject.getJSONArray("dataList");
					if (jsonDataList == null) {
						return bean;
					}
					for (int i = 0; i < jsonDataList.length(); i++) {
						Advertisement advertisement = new Advertisement();
						JSONObject jsonData = jsonDataList.optJSONObject(i);
						advertisement.setAdvertisementType(jsonData.optString("advertisementType"));
						advertisement.setGoodsId(jsonData.optString("goodsId"));
						advertisement.setBusinesserId(jsonData.optString("businesserId"));
						advertisement.setPageId(jsonData.optString("pageId"));
						JSONArray jsonArray = jsonData.optJSONArray("advertisementImageList");
						if (jsonArray != null) {
							// Each image overwrites the path set by the one before it, so only the
							// last entry in advertisementImageList is kept.
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonImage = jsonArray.optJSONObject(j);
								String path = jsonImage.optString("path");
								advertisement.setPath(path);
							}
						}
						advertisementList.add(advertisement);
					}
				}
			}
			bean.setList(advertisementList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}
}
