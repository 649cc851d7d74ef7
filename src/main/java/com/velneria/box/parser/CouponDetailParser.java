/*
 * Reads one coupon's details from the reply's coupon object into a Coupon and stores it as the
 * bean's single entry rather than a list. It acts only when the header level is "A" and a coupon
 * key is present. Most fields are optional, but the image, store and sender fields below are read
 * with getString. Any one of them missing throws, and the catch leaves no entry set.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Coupon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：优惠券详情
 * 
 */
public class CouponDetailParser extends BaseParser<Coupon> {

	public Bean<Coupon> doParser(String jsonString, Bean<Coupon> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if ("A".equals(bean.getLevel())) {
				if (jsonObject.has("coupon")) {
					Coupon coupon = new Coupon();
					JSONObject couponStr = jsonObject.getJSONObject("coupon");
					if (couponStr.has("catchOrSend")) {
						coupon.setCatchOrSend(couponStr
								.getString("catchOrSend"));
					}
					if (couponStr.has("sendName")) {
						coupon.setSendName(couponStr.getString("sendName"));
					}
					if (couponStr.has("showCreateTime")) {
						coupon.setStartTime(couponStr
								.getString("showCreateTime"));
					}
					if (couponStr.has("showOverdueTime")) {
						coupon.setEndTime(couponStr
								.getString("showOverdueTime"));
					}
					if (couponStr.has("couponsNum")) {
						coupon.setCode(couponStr.getString("couponsNum"));
					}
					if (couponStr.has("couponsExplain")) {
						coupon.setCouponsExplain(couponStr
								.getString("couponsExplain"));
					}
					if (couponStr.has("couponsStatus")) {
						coupon.setType(couponStr
								.getString("couponsStatus"));
					}
					if (couponStr.has("couponsExplain")) {
						coupon.setCouponsExplain(couponStr
								.getString("couponsExplain"));
					}
					if (couponStr.has("id")) {
						coupon.setId(couponStr.getString("id"));
					}
					if (couponStr.has("couponsTitle")) {
						coupon.setTitle(couponStr.getString("couponsTitle"));
					}
					if (couponStr.has("putAddressY")) {
						coupon.setAddressY(couponStr.getString("putAddressY"));
					}
					if (couponStr.has("putAddressX")) {
						coupon.setAddressX(couponStr.getString("putAddressX"));
					}
					if (couponStr.has("couponsPrice")) {
						coupon.setPrice(couponStr.getString("couponsPrice"));
					}
					// From here to the store address, and again for the sendCouponsFriend and
					// sendCouponsImage keys, a missing key throws JSONException and no coupon is
					// stored.
					coupon.setPath(couponStr.getString("path"));
					coupon.setPathF(couponStr.getString("path2"));
					coupon.setStoreName(couponStr.getString("businesserName"));
					coupon.setStoreLogo(couponStr.getString("businesserLogo"));
					coupon.setStorePhone(couponStr
							.getString("businesserPhone"));
					coupon.setStoreAddress(couponStr
							.getString("businesserAddress"));
					if (couponStr.has("sendMessage")) {
						coupon.setSendMessage(couponStr
								.getString("sendMessage"));
					}
					if (couponStr.has("showSendTime")) {
						coupon.setShowCatchTime(couponStr
								.getString("showSendTime"));
					}
					if (couponStr.has("sendCouponsVoice")) {
						coupon.setSendVoice(couponStr
								.getString("sendCouponsVoice"));
					}
					// This replaces any sendName set earlier, so once parsing gets this far the
					// sender name comes from sendCouponsFriendName.
					coupon.setSendName(couponStr
							.getString("sendCouponsFriendName"));
					coupon.setSendPhotoPath(couponStr
							.getString("sendCouponsFriendPhoto"));
					coupon.setSendImagePath(couponStr
							.getString("sendCouponsImage"));

					// Reached only if every required key was found; otherwise the bean's entry
					// stays as it was.
					bean.setEntry(coupon);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
