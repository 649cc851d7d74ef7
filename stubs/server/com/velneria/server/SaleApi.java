/* Part of the replacement backend server (see StubServer): goods on sale, collections and orders. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

class SaleApi {

	static void register(StubServer s) {
		// the sale goods (isHot "Y") by parent and child trade, city and name; near "Y" sorts by distance
		s.on("findJSONHotYESGoodsListForPhone", req -> {
			req.member();
			String parent = req.p("tradeParentId").trim();
			String child = req.p("tradeId").trim();
			String name = req.p("searchTxt").trim();
			boolean located = !req.p("x").isEmpty() && !req.p("y").isEmpty();
			List<JSONObject> found = new ArrayList<>();
			JSONArray goods = s.db.getJSONArray("goods");
			for (int i = 0; i < goods.length(); i++) {
				JSONObject g = goods.getJSONObject(i);
				if ("Y".equals(g.getString("isHot")) && (parent.isEmpty() || parent.equals(g.getString("tradeId")))
						&& (child.isEmpty() || child.equals(g.getString("subTradeId")))
						&& (req.p("city").isEmpty() || req.p("city").equals(g.getString("city")))
						&& g.getString("name").contains(name)) {
					JSONObject item = listItem(g);
					item.put("isHot", g.getString("isHot"));
					if (located) {
						JSONObject store = s.find("stores", "id", g.getString("storeId"));
						item.put("businesser", new JSONObject().put("distance", String.valueOf(Math.round(StoreApi.distance(store, req.p("x"), req.p("y"))))));
					}
					found.add(item);
				}
			}
			if (located && "Y".equals(req.p("near"))) {
				found.sort((a, b) -> a.optJSONObject("businesser").optInt("distance") - b.optJSONObject("businesser").optInt("distance"));
			}
			return StubServer.page(StubServer.answer("A", null), new JSONArray(found), req);
		});
		s.on("goodsMemberAttention", req -> {
			String memberId = req.member().getString("id");
			if (s.find("goods", "id", req.p("goodsId")) == null) {
				return StubServer.answer("B", "商品不存在");
			}
			if (s.indexOf("collects", memberId, "goodsId", req.p("goodsId")) < 0) {
				s.db.getJSONArray("collects").put(new JSONObject().put("memberId", memberId).put("goodsId", req.p("goodsId")));
			}
			return StubServer.answer("A", null);
		});
		s.on("cancleGoodsMemberAttention", req -> {
			int at = s.indexOf("collects", req.member().getString("id"), "goodsId", req.p("goodsId"));
			if (at >= 0) {
				s.db.getJSONArray("collects").remove(at);
			}
			return StubServer.answer("A", null);
		});
		// goodsInfo is "<goodsId>:<count>"; the order starts unpaid ("NM")
		s.on("saveIndent", req -> {
			JSONObject member = req.member();
			String[] info = req.p("goodsInfo").split(":");
			JSONObject g = s.find("goods", "id", info[0]);
			int count;
			try {
				count = Integer.parseInt(info[1]);
			} catch (RuntimeException e) {
				count = 0;
			}
			if (g == null || count < 1 || count > g.getInt("num")) {
				return StubServer.answer("B", "库存不足");
			}
			g.put("num", String.valueOf(g.getInt("num") - count));
			String id = s.newId();
			JSONObject order = new JSONObject().put("id", id).put("memberId", member.getString("id"))
					.put("goodsId", g.getString("id")).put("buyNum", count)
					.put("indentPrice", count * g.getDouble("sellPrice"))
					.put("indentNum", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id)
					.put("identifier", String.valueOf(10000000 + new Random().nextInt(90000000)))
					.put("indentState", "NM").put("receiver", req.p("receiver")).put("receiverTel", req.p("receiverTel"))
					.put("createTime", StubServer.now());
			s.db.getJSONArray("orders").put(order);
			return StubServer.answer("A", null).put("IndentNum", order.getString("indentNum"));
		});
		// orderType NM = unpaid, YM = paid (NS not used yet, S used), RING = refunds (RING asked, ROVER done)
		s.on("findJSONMyIndentForPhone", req -> {
			String memberId = req.member().getString("id");
			String states = "NM".equals(req.p("orderType")) ? "NM" : "YM".equals(req.p("orderType")) ? "NS S" : "RING ROVER";
			JSONArray found = new JSONArray();
			JSONArray orders = s.db.getJSONArray("orders");
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject o = orders.getJSONObject(i);
				if (memberId.equals(o.getString("memberId")) && states.contains(o.getString("indentState"))) {
					JSONObject g = s.find("goods", "id", o.getString("goodsId"));
					found.put(new JSONObject().put("id", o.getString("id")).put("indentState", o.getString("indentState"))
							.put("identifier", o.getString("identifier")).put("indentNum", o.getString("indentNum"))
							.put("indent_detailList", new JSONArray().put(new JSONObject().put("buyNum", o.getInt("buyNum"))
									.put("sumPrice", o.getDouble("indentPrice")).put("goods", listItem(g)))));
				}
			}
			return StubServer.page(StubServer.answer("A", null), found, req);
		});
		s.on("findIndentDetail", req -> {
			JSONObject o = order(s, req);
			if (o == null) {
				return StubServer.answer("B", "订单不存在");
			}
			JSONObject g = s.find("goods", "id", o.getString("goodsId"));
			JSONObject goods = listItem(g).put("goodsDetail", g.getString("detail"))
					.put("goodsTitle", g.getString("title"));
			JSONObject indent = new JSONObject().put("indentNum", o.getString("indentNum")).put("receiverTel", o.getString("receiverTel"))
					.put("indentPrice", o.getDouble("indentPrice")).put("identifier", o.getString("identifier"))
					.put("indentState", o.getString("indentState")).put("showIndentCreateTime", o.getString("createTime"))
					.put("indent_detailList", new JSONArray().put(new JSONObject().put("buyNum", o.getInt("buyNum")).put("goods", goods)));
			return StubServer.answer("A", null).put("indent", indent);
		});
		// a refund is asked for a paid order not used yet
		s.on("returnIndent", req -> {
			JSONObject o = order(s, req);
			if (o == null || !"NS".equals(o.getString("indentState"))) {
				return StubServer.answer("B", "该订单不能退款");
			}
			o.put("indentState", "RING").put("alipayAccount", req.p("alipayAccount")).put("alipayName", req.p("alipayName"))
					.put("refundReason", req.p("refundReason"));
			return StubServer.answer("A", null);
		});
	}

	/** The request member's order named by indentId, or null. */
	private static JSONObject order(StubServer s, Req req) throws Exception {
		JSONObject o = s.find("orders", "id", req.p("indentId"));
		return o != null && o.getString("memberId").equals(req.member().getString("id")) ? o : null;
	}

	/** The goods keys the list parsers read. */
	static JSONObject listItem(JSONObject g) throws Exception {
		JSONArray images = new JSONArray();
		for (int i = 0; i < g.getJSONArray("images").length(); i++) {
			images.put(new JSONObject().put("path", g.getJSONArray("images").getString(i)));
		}
		return new JSONObject().put("id", g.getString("id")).put("goodsName", g.getString("name"))
				.put("goodsPrice", g.getString("price")).put("goodsSellPrice", g.getString("sellPrice"))
				.put("goodsIntroduce", g.getString("introduce")).put("goodsImagelist", images);
	}
}
