/*
 * Reads one sale item, its images and its seller into a Goods, which becomes the bean's entry.
 * Fields are read only when the level is "A"; other levels still get an empty Goods. goodsPrice
 * and goodsNum are optional and every other field throws when missing. A throw skips setEntry, so
 * the bean keeps its previous entry.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Buessiness;
import com.velneria.box.model.Goods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnSaleDetailParser extends BaseParser<Goods> {

	@Override
	public Bean<Goods> doParser(String jsonString, Bean<Goods> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Goods goods = new Goods();
			if ("A".equals(bean.getLevel())) {
				JSONObject goodsStr = jsonObject.getJSONObject("goods");
				goods.setGoodsId(goodsStr.getString("id"));
				goods.setGoodsName(goodsStr.getString("goodsName"));
				goods.setGoodsSellPrice(goodsStr.getString("goodsSellPrice"));
				if(goodsStr.has("goodsPrice")){
					goods.setGoodsPrice(goodsStr.getString("goodsPrice"));
				}
				if(goodsStr.has("goodsNum")){
					goods.setGoodsNum(goodsStr.getString("goodsNum"));
				}
				goods.setGoodsIntroduce(goodsStr.getString("goodsIntroduce"));
				goods.setGoodsDetail(goodsStr.getString("goodsDetail"));
				goods.setIsCollect(goodsStr.getString("isCollect"));
				
				// all image paths joined, each followed by ':'
				JSONArray goodsImagelist = goodsStr.getJSONArray("goodsImagelist");
				StringBuilder path = new StringBuilder();
				for(int i = 0; i< goodsImagelist.length(); i++){
					JSONObject goodsLogo = goodsImagelist.getJSONObject(i);
					// Example: the paths "a.jpg" and "b.jpg" give "a.jpg:b.jpg:", with a trailing
					// colon; an empty list gives "".
					path.append(goodsLogo.getString("path")+":");
				}
				goods.setGoodsLogoPath(path.toString());
				
				// businesser is required. Its payeePhone becomes the seller's tell value.
				JSONObject buessStr = goodsStr.getJSONObject("businesser");
				Buessiness buessiness = new Buessiness();
				buessiness.setId(buessStr.getString("id"));
				buessiness.setName(buessStr.getString("name"));
				buessiness.setAddress(buessStr.getString("address"));
				buessiness.setIsHotBusinesser(buessStr.getString("isHotBusinesser"));
				buessiness.setTell(buessStr.getString("payeePhone"));
				goods.setBuessiness(buessiness);
				
			}
			bean.setEntry(goods);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
