/*
 * Builds a list of Goods for on-sale items when the bean's level is "A", one per dataList element;
 * other levels get an empty list. Each item gets its first image as the logo. When a businesser is
 * present, the item also gets a Buessiness holding only the distance. A JSONException anywhere
 * skips setList and leaves the bean's earlier list.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Buessiness;
import com.velneria.box.model.Goods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each item needs id, goodsName, goodsSellPrice, goodsIntroduce and a goodsImagelist, or the whole
 * list is dropped.
 */
public class OnSaleParser extends BaseParser<Goods> {

	@Override
	public Bean<Goods> doParser(String jsonString, Bean<Goods> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Goods> goodsList = new ArrayList<Goods>();
			if ("A".equals(bean.getLevel())) {
				JSONArray dataList = jsonObject.getJSONArray("dataList");
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject goodsStr = dataList.getJSONObject(i);
					Goods goods = new Goods();
					goods.setGoodsId(goodsStr.getString("id"));
					goods.setGoodsName(goodsStr.getString("goodsName"));
					if(goodsStr.has("goodsPrice")){
						goods.setGoodsPrice(goodsStr.getString("goodsPrice"));
					}
					goods.setGoodsSellPrice(goodsStr.getString("goodsSellPrice"));
					goods.setGoodsIntroduce(goodsStr.getString("goodsIntroduce"));
					// isHot is stored as the goods' sale flag.
					if(goodsStr.has("isHot")){
						goods.setIsSale(goodsStr.getString("isHot"));
					}
					// goodsImagelist must exist and be an array, even though it may be empty.
					JSONArray goodsImagelist = goodsStr.getJSONArray("goodsImagelist");
					if(goodsImagelist.length() > 0){
						// Only the first image is used as the logo. An empty array leaves it unset.
						JSONObject goodsLogo = goodsImagelist.getJSONObject(0);
						goods.setGoodsLogoPath(goodsLogo.getString("path"));
					}
					if(goodsStr.has("businesser")){
						// businesser must be an object when present. distance uses optString, so a
						// missing distance becomes an empty string.
						JSONObject businesser = goodsStr.getJSONObject("businesser");
						Buessiness buessiness = new Buessiness();
						buessiness.setDistance(businesser.optString("distance"));
						goods.setBuessiness(buessiness);
					}
					goodsList.add(goods);
				}
			} 
			bean.setList(goodsList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
