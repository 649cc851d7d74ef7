/*
 * Reads one order, its first detail line and that line's goods into an Order, which becomes the
 * bean's entry. Unlike the list parsers, the entry is set only inside the level "A" branch, so
 * other levels leave the bean's entry untouched. Every field except the logo is required, and any
 * JSONException skips setEntry.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Goods;
import com.velneria.box.model.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailParser extends BaseParser<Order> {

	@Override
	public Bean<Order> doParser(String jsonString, Bean<Order> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if ("A".equals(bean.getLevel())) {
				JSONObject indent = jsonObject.getJSONObject("indent");

				Order order = new Order();
				
				order.setOrderNum(indent.getString("indentNum"));
				// receiverTel becomes the buyer's mobile. indentPrice must be readable as a number
				// and becomes the order's sum price.
				order.setBuyMobile(indent.getString("receiverTel"));
				order.setSumPrice(indent.getDouble("indentPrice"));
				order.setIdentifier(indent.getString("identifier"));
				order.setIndentState(indent.getString("indentState"));
				order.setOrderTime(indent.getString("showIndentCreateTime"));
				
				JSONArray detailList = indent.getJSONArray("indent_detailList");
				// Only the first detail is read, so buyNum and the goods come from it. An empty
				// indent_detailList throws, and no order is set.
				JSONObject firstDetail = detailList.getJSONObject(0);
				order.setBuyNum(firstDetail.getInt("buyNum"));
				
				JSONObject goodsStr = firstDetail.getJSONObject("goods");
				Goods goods = new Goods();
				goods.setGoodsId(goodsStr.getString("id"));
				goods.setGoodsSellPrice(goodsStr.getString("goodsSellPrice"));
				goods.setGoodsIntroduce(goodsStr.getString("goodsIntroduce"));
				goods.setGoodsDetail(goodsStr.getString("goodsDetail"));
				goods.setGoodsPrice(goodsStr.getString("goodsPrice"));
				goods.setGoodsTitle(goodsStr.getString("goodsTitle"));
				goods.setGoodsName(goodsStr.getString("goodsName"));
				
				JSONArray goodsImagelist = goodsStr.getJSONArray("goodsImagelist");
				// An empty image list leaves the logo unset.
				if (goodsImagelist.length() > 0) {
					JSONObject goodsLogo = goodsImagelist.getJSONObject(0);
					goods.setGoodsLogoPath(goodsLogo.getString("path"));
				}
				
				order.setGoods(goods);
				
				bean.setEntry(order);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
