/*
 * Builds Coupon objects from a nearby-coupons response, copying the optional fields and, when
 * present, the nested businesser store data. The bag image is required and supplies both image
 * paths and the coupon code. Levels other than "A" and responses without dataList give an empty
 * list. Any JSONException skips setList and leaves the bean's previous list.
 */
package com.velneria.box.parser;

import android.util.Log;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearCouponParser extends BaseParser<Coupon> {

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
						if (couponStr.has("id")) {
							coupon.setId(couponStr.getString("id"));
						}
						if (couponStr.has("type")) {
							coupon.setType(couponStr.getString("type"));
						}
						if (couponStr.has("couponsPrice")) {
							coupon.setPrice(couponStr.getString("couponsPrice"));
						}
						if (couponStr.has("showOverdueTime")) {
							coupon.setEndTime(couponStr.getString("showOverdueTime"));
						}
						if (couponStr.has("putAddressY")) {
							coupon.setAddressY(couponStr.getString("putAddressY"));
						}
						if (couponStr.has("putAddressX")) {
							coupon.setAddressX(couponStr.getString("putAddressX"));
						}
						if (couponStr.has("couponsExplain")) {
							coupon.setCouponsExplain(couponStr.getString("couponsExplain"));
						}
						if (couponStr.has("couponsTitle")) {
							coupon.setTitle(couponStr.getString("couponsTitle"));
						}
						
						// Without a businesser, the store id, name, address and logo stay unset.
						// When present it must be an object, or the read throws.
						if(couponStr.has("businesser")){
							JSONObject businesser = couponStr.getJSONObject("businesser");
							if(businesser.has("id")){
								coupon.setStoreId(businesser.getString("id"));
							}
							if(businesser.has("name")){
								coupon.setStoreName(businesser.getString("name"));
							}
							if(businesser.has("address")){
								coupon.setStoreAddress(businesser.getString("address"));
							}
							// logo must be an object when present, and only its path is kept as
							// the store logo.
							if(businesser.has("logo")){
								JSONObject logo = businesser.getJSONObject("logo");
								if(logo.has("path")){
									coupon.setStoreLogo(logo.getString("path"));
								}
							}
						}
						
						// bagImage, its path and its path2 are required: one coupon lacking them
						// throws and loses the whole list. path goes into pathF and path2 goes
						// into path.
						JSONObject bagImage = couponStr.getJSONObject("bagImage");
						String path = bagImage.getString("path");
						coupon.setPathF(path);
						coupon.setPath(bagImage.getString("path2"));
						Log.i("box_dev", "path = " + path.replace("/", ""));
						// the coupon code is the image file name without slashes and extension
						coupon.setCode(path.replace("/", "").replace(".png", ""));
						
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
