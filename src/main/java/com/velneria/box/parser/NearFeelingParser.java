/*
 * Converts each dataList element into a Feeling and stores the list on the bean when its level is
 * "A". Every field uses optString, so a missing key becomes an empty string instead of failing.
 * Only a missing dataList or malformed JSON throws, and that skips setList.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Feeling;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearFeelingParser extends BaseParser<Feeling> {

	@Override
	public Bean<Feeling> doParser(String jsonString, Bean<Feeling> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Feeling> moods = new ArrayList<Feeling>();
			if ("A".equals(bean.getLevel())) {
				JSONArray dataList = jsonObject.getJSONArray("dataList");
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject data = dataList.getJSONObject(i);
					Feeling mood = new Feeling();

					mood.setId(data.optString("id"));
					mood.setFeelingContent(data.optString("feelingContent"));
					mood.setMemberName(data.optString("name"));
					mood.setMemberId(data.optString("memberId"));
					mood.setMemberPhoto(data.optString("photo"));
					// The key is read as spelled, isFrinends.
					mood.setIsFriend(data.optString("isFrinends"));
					mood.setFeelingX(data.optString("feelingX"));
					mood.setFeelingY(data.optString("feelingY"));

					moods.add(mood);
				}
			} 
			bean.setList(moods);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
