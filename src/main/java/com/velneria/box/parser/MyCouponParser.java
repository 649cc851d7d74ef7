/*
 * Maps each dataList element to a Coupon and stores the list on the bean when its level is "A".
 * Other levels, and responses without dataList, get an empty list. Most fields are optional, but
 * the store and image fields are not. Any JSONException skips setList, so the bean keeps its
 * previous list.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponParser extends BaseParser<Coupon> {

	@Override
	public Bean<Coupon> doParser(String jsonString, Bean<Coupon> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Coupon> couponList = new ArrayList<Coupon>();
			if ("A".equals(bean.getLevel())) {
				if (jsonObject.has("dataList")) {
					JSONArray dataList = jsonObject.getJSONArray("dataList");
					for (int i = 0; i < dataList.length(); i++) {
						JSONObject couponStr = dataList.getJSONObject(i);
						Coupon coupon = new Coupon();

						// couponsNum is stored as the coupon's code, and showCreateTime and
						// showOverdueTime become its start and end times.
						if (couponStr.has("couponsNum")) {
							coupon.setCode(couponStr.getString("couponsNum"));
						}
						if (couponStr.has("id")) {
							coupon.setId(couponStr.getString("id"));
						}
						if (couponStr.has("couponsTitle")) {
							coupon.setTitle(couponStr.getString("couponsTitle"));
						}
						if (couponStr.has("showCreateTime")) {
							coupon.setStartTime(couponStr.getString("showCreateTime"));
						}
						if (couponStr.has("showOverdueTime")) {
							coupon.setEndTime(couponStr.getString("showOverdueTime"));
						}
						if (couponStr.has("type")) {
							coupon.setType(couponStr.getString("type"));
						}
						if (couponStr.has("couponsPrice")) {
							coupon.setPrice(couponStr.getString("couponsPrice"));
						}
						if (couponStr.has("catchOrSend")) {
							coupon.setCatchOrSend(couponStr.getString("catchOrSend"));
						}
						if (couponStr.has("sendName")) {
							coupon.setSendName(couponStr.getString("sendName"));
						}
						if (couponStr.has("showCatchTime")) {
							coupon.setShowCatchTime(couponStr.getString("showCatchTime"));
						}
						if (couponStr.has("couponsExplain")) {
							coupon.setCouponsExplain(couponStr.getString("couponsExplain"));
						}
						
						// These four reads have no has() guard. One coupon missing businesserName,
						// businesserLogo, path or path2 throws and discards every coupon, not just
						// that one.
						coupon.setStoreName(couponStr.getString("businesserName"));
						coupon.setStoreLogo(couponStr.getString("businesserLogo"));
						coupon.setPath(couponStr.getString("path"));
						// path2 goes into pathF and path goes into path.
						coupon.setPathF(couponStr.getString("path2"));

						couponList.add(coupon);
					}
				}
			} 
			bean.setList(couponList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
