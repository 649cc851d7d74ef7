/*
 * Turns a collection response into a list of Goods on the bean, one per dataList element, and
 * copies each field only when its key is present. Levels other than "A" get an empty list. setList
 * runs after the loop, so any JSONException, such as a missing dataList, drops every item and
 * leaves the bean's previous list in place.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Goods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectParser extends BaseParser<Goods> {

	@Override
	public Bean<Goods> doParser(String jsonString, Bean<Goods> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Goods> goodsList = new ArrayList<Goods>();
			if ("A".equals(bean.getLevel())) {
				// Unlike the item fields, dataList is required: getJSONArray throws when it is
				// absent or is not an array.
				JSONArray dataList = jsonObject.getJSONArray("dataList");
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject data = dataList.getJSONObject(i);
					Goods goods = new Goods();

					if (data.has("collectCount")) {
						goods.setCollectCount(data.getString("collectCount"));
					}
					if (data.has("goodsSellPrice")) {
						goods.setGoodsSellPrice(data.getString("goodsSellPrice"));
					}
					if (data.has("goodsIntroduce")) {
						goods.setGoodsIntroduce(data.getString("goodsIntroduce"));
					}
					if (data.has("id")) {
						goods.setGoodsId(data.getString("id"));
					}
					if (data.has("goodsDetail")) {
						goods.setGoodsDetail(data.getString("goodsDetail"));
					}
					if (data.has("goodsPrice")) {
						goods.setGoodsPrice(data.getString("goodsPrice"));
					}
					if (data.has("goodsTitle")) {
						goods.setGoodsTitle(data.getString("goodsTitle"));
					}
					if (data.has("goodsName")) {
						goods.setGoodsName(data.getString("goodsName"));
					}
					if (data.has("goodsImagelist")) {
						// When goodsImagelist is present it must be an array; any other value
						// throws and loses the whole list.
						JSONArray goodsImagelist = data.getJSONArray("goodsImagelist");
						if(goodsImagelist.length() > 0){
							// Only the first image becomes the logo. An empty image list leaves
							// it unset.
							JSONObject goodsImage = goodsImagelist.getJSONObject(0);
							// If the first image has no path, the item is still added, just
							// without a logo.
							if(goodsImage.has("path")){
								goods.setGoodsLogoPath(goodsImage.getString("path"));
							}
						}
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
