/*
 * Builds a Gift list from dataList, each gift holding its giver as a Friend plus the gift's name
 * and first image. Every key is read with getString, getJSONObject or getJSONArray, so one missing
 * field in any element throws. The throw skips setList, and the bean keeps its previous list.
 * Levels other than "A" get an empty list.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Friend;
import com.velneria.box.model.Gift;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftParser extends BaseParser<Gift> {

	@Override
	public Bean<Gift> doParser(String jsonString, Bean<Gift> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Gift> gifts = new ArrayList<Gift>();
			if ("A".equals(bean.getLevel())) {
				JSONArray dataList = jsonObject.getJSONArray("dataList");
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject data = dataList.getJSONObject(i);
					Gift gift = new Gift();
					gift.setGiftId(data.getString("id"));
					gift.setSendMessage(data.getString("sendMessage"));
					gift.setSendGiftVoice(data.getString("sendGiftVoice"));
					gift.setGiveTime(data.getString("showSendTime"));

					JSONObject giver = data.getJSONObject("giver");

					Friend friend = new Friend();
					friend.setId(giver.getString("id"));
					// The giver's phone is stored as the friend's mobile, and showSendTime above
					// becomes the give time.
					friend.setMobile(giver.getString("phone"));
					friend.setName(giver.getString("name"));
					JSONObject myPhoto = giver.getJSONObject("myPhoto");
					friend.setPhotoPath(myPhoto.getString("path"));
					
					gift.setFriend(friend);

					JSONObject giftStr = data.getJSONObject("gift");
					gift.setGiftName(giftStr.getString("giftName"));
					
					JSONArray giftImageList = giftStr.getJSONArray("giftImageList");
					if(giftImageList !=null){
						// Index 0 is read directly, so an empty giftImageList also throws and
						// loses every gift.
						JSONObject giftLogo = giftImageList.getJSONObject(0);
						gift.setGiftPath((giftLogo.getString("path")));
					}

					gifts.add(gift);
				}
			}
			bean.setList(gifts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
