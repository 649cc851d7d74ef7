/*
 * Builds an Order list from dataList, taking the quantity, price and goods from each order's first
 * detail line. Levels other than "A" get an empty list. Every field but the logo is required. A
 * JSONException in any order skips setList, so the bean keeps its previous list.
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Goods;
import com.velneria.box.model.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser extends BaseParser<Order> {

	@Override
	public Bean<Order> doParser(String jsonString, Bean<Order> bean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			List<Order> orderList = new ArrayList<Order>();
			if ("A".equals(bean.getLevel())) {
				JSONArray dataList = jsonObject.getJSONArray("dataList");
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject orderStr = dataList.getJSONObject(i);
					
					Order order = new Order();
					order.setOrderId(orderStr.getString("id"));
					order.setIndentState(orderStr.getString("indentState"));
					order.setIdentifier(orderStr.getString("identifier"));
					order.setOrderNum(orderStr.getString("indentNum"));
					JSONArray indent_detailList = orderStr.getJSONArray("indent_detailList");
					// Index 0 is read directly: an order with an empty indent_detailList throws
					// and drops every order. Any later detail lines are ignored.
					JSONObject orderChild = indent_detailList.getJSONObject(0);
					order.setBuyNum(orderChild.getInt("buyNum"));
					// Here the sum price comes from the detail's sumPrice, not from an order-level
					// price. buyNum and sumPrice must both be readable as numbers.
					order.setSumPrice(orderChild.getDouble("sumPrice"));
					
					JSONObject goodsStr = orderChild.getJSONObject("goods");
					Goods goods = new Goods();
					goods.setGoodsId(goodsStr.getString("id"));
					goods.setGoodsSellPrice(goodsStr.getString("goodsSellPrice"));
					goods.setGoodsIntroduce(goodsStr.getString("goodsIntroduce"));
					goods.setGoodsName(goodsStr.getString("goodsName"));
					
					JSONArray goodsImagelist = goodsStr.getJSONArray("goodsImagelist");
					// An empty image list leaves the logo unset.
					if (goodsImagelist.length() > 0) {
						JSONObject goodsLogo = goodsImagelist.getJSONObject(0);
						goods.setGoodsLogoPath(goodsLogo.getString("path"));
					}
					
					order.setGoods(goods);
					orderList.add(order);
				}
			}
			bean.setList(orderList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
