/*
 * Turns a reply's dataList into Explain records with id, title, start and end time, price, type,
 * text and an image path from the nested bagImage object. Only an "A" level header leads to
 * entries, and each field is copied only when its key exists.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Explain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：说明
 * 
 */
public class ExplainParser extends BaseParser<Explain> {

	public Bean<Explain> doParser(String jsonString, Bean<Explain> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Explain> explainList = new ArrayList<Explain>();
			if ("A".equals(bean.getLevel())) {
				// Under level "A", dataList is required. If it is absent, getJSONArray throws and
				// the bean's list is never set.
				JSONArray jsonDataList = jsonObject.getJSONArray("dataList");
				if (jsonDataList == null) {
					return bean;
				}
				for (int i = 0; i < jsonDataList.length(); i++) {
					JSONObject jsonData = jsonDataList.getJSONObject(i);
					Explain explain = new Explain();
					if (jsonData.has("id")) {
						explain.setId(jsonData.getString("id"));
					}
					if (jsonData.has("couponsTitle")) {
						explain.setTitle(jsonData.getString("couponsTitle"));
					}
					if (jsonData.has("showCreateTime")) {
						explain.setStartTime(jsonData.getString("showCreateTime"));
					}
					if (jsonData.has("showOverdueTime")) {
						explain.setEndTime(jsonData.getString("showOverdueTime"));
					}
					if (jsonData.has("couponsPrice")) {
						explain.setPrice(jsonData.getString("couponsPrice"));
					}
					if (jsonData.has("type")) {
						explain.setType(jsonData.getString("type"));
					}
					if (jsonData.has("couponsExplain")) {
						explain.setExplain(jsonData.getString("couponsExplain"));
					}
					// When bagImage is present it must be an object. A string or JSON null here
					// throws and ends the whole parse.
					if (jsonData.has("bagImage")) {
						JSONObject bagImage = jsonData.getJSONObject("bagImage");
						if (bagImage.has("path")) {
							explain.setPath(bagImage.getString("path"));
						}
					}
					explainList.add(explain);
				}

			}
			bean.setList(explainList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}
}
