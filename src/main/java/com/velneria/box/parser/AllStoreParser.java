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
 * 描述：商圈数据解析
 * 
 */
public class AllStoreParser extends BaseParser<Goods> {

	/**
	 * Under level "A", dataList, id, goodsName, goodsSellPrice, goodsIntroduce and goodsImagelist are
	 * all required. One missing key in any item throws, and the whole list is dropped.
	 */
	public Bean<Goods> doParser(String jsonString, Bean<Goods> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Goods> goodsList = new ArrayList<Goods>();
			if ("A".equals(bean.getLevel())) {
				JSONArray jsonArray = jsonObject.getJSONArray("dataList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject goodsStr = jsonArray.getJSONObject(i);
					Goods goods = new Goods();
					goods.setGoodsId(goodsStr.getString("id"));
					goods.setGoodsName(goodsStr.getString("goodsName"));
					if (goodsStr.has("goodsPrice")) {
						goods.setGoodsPrice(goodsStr
								.getString("goodsPrice"));
					}
					goods.setGoodsSellPrice(goodsStr.getString("goodsSellPrice"));
					goods.setGoodsIntroduce(goodsStr
							.getString("goodsIntroduce"));
					if (goodsStr.has("isHot")) {
						goods.setIsSale(goodsStr.getString("isHot"));
					}
					JSONArray goodsImagelist = goodsStr
							.getJSONArray("goodsImagelist");
					if (goodsImagelist.length() > 0) {
						// Only the first image is used. An empty goodsImagelist leaves the logo
						// unset.
						goods.setGoodsLogoPath(goodsImagelist.getJSONObject(0)
								.getString("path"));
					}
					if (goodsStr.has("businesser")) {
						JSONObject businesser = goodsStr
								.getJSONObject("businesser");
						Buessiness buessiness = new Buessiness();
						// Distance falls back to an empty string when the businesser has none.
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
