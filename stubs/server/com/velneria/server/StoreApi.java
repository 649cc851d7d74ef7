/* Part of the replacement backend server (see StubServer): trades, stores and their goods, ads, recommendations, follows and evaluations. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class StoreApi {

	static void register(StubServer s) {
		s.on("findJSONTradeParentListForPhone", req -> {
			JSONArray trades = s.db.getJSONArray("trades");
			JSONArray list = new JSONArray();
			for (int i = 0; i < trades.length(); i++) {
				JSONObject trade = trades.getJSONObject(i);
				list.put(new JSONObject().put("id", trade.getString("id"))
						.put("tradeParentName", trade.getString("name"))
						.put("tradeParentLogo", new JSONObject().put("path", trade.getString("logo"))));
			}
			return StubServer.answer("A", null).put("dataList", list);
		});
		s.on("findTradeParentDetail", req -> {
			req.member();
			JSONObject trade = s.find("trades", "id", req.p("tradeParentId"));
			if (trade == null) {
				return StubServer.answer("B", "没有该行业");
			}
			return StubServer.answer("A", null).put("tradeParents", new JSONObject().put("tradeList", trade.getJSONArray("children")));
		});
		s.on("findHTMLAdvertisementListForPhone", req -> {
			req.member();
			JSONArray ads = s.db.getJSONArray("ads");
			JSONArray list = new JSONArray();
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				JSONObject item = new JSONObject().put("advertisementType", ad.getString("type"))
						.put("advertisementImageList", new JSONArray().put(new JSONObject().put("path", ad.getString("image"))));
				item.putOpt("goodsId", ad.opt("goodsId")).putOpt("businesserId", ad.opt("businesserId"));
				if (ad.has("page")) {
					item.put("pageId", s.url() + ad.getString("page"));
				}
				list.put(item);
			}
			return StubServer.answer("A", null).put("dataList", list);
		});
		// stores of a trade or sub-trade, a group, a city, or with a name, nearest first when a position is sent
		s.on("findHTMLBusinesserList", req -> {
			req.member();
			String trade = req.p("tradeId").trim();
			String name = req.p("searchTxt").trim();
			List<JSONObject> found = new ArrayList<>();
			JSONArray stores = s.db.getJSONArray("stores");
			for (int i = 0; i < stores.length(); i++) {
				JSONObject store = stores.getJSONObject(i);
				if ((req.p("tradeParentId").isEmpty() || req.p("tradeParentId").equals(store.getString("tradeId")))
						&& (trade.isEmpty() || trade.equals(store.getString("tradeId")) || trade.equals(store.getString("subTradeId")))
						&& (req.p("businesserGroupId").isEmpty() || req.p("businesserGroupId").equals(store.optString("groupId")))
						&& (req.p("city").isEmpty() || req.p("city").equals(store.getString("city")))
						&& store.getString("name").contains(name)) {
					found.add(store);
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject store : nearestFirst(found, req)) {
				JSONObject activity = store.optJSONObject("activity");
				rows.put(storeRow(store, req).put("haveCoupons", s.find("coupons", "storeId", store.getString("id")) != null ? "Y" : "N")
						.put("businesserActivityContent", activity == null ? "" : activity.getString("content"))
						.put("showEndActivityTime", activity == null ? "" : activity.getString("end")));
			}
			return StubServer.page(StubServer.answer("A", null), rows, req);
		});
		s.on("findRecommendListForPhone", req -> {
			req.member();
			JSONArray recommends = s.db.getJSONArray("recommends");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < recommends.length(); i++) {
				JSONObject recommend = recommends.getJSONObject(i);
				if ((req.p("tradeParentId").isEmpty() || req.p("tradeParentId").equals(recommend.getString("tradeId")))
						&& (req.p("city").isEmpty() || req.p("city").equals(recommend.getString("city")))) {
					rows.put(new JSONObject().put("recommendRemark", recommend.getString("remark"))
							.put("recommendImage", new JSONObject().put("path", recommend.getString("image")))
							.put("recommendBusinesser", recommend.has("storeId") ? new JSONObject().put("id", recommend.getString("storeId")) : JSONObject.NULL)
							.put("recommendBusinesserGroup", recommend.has("groupId") ? new JSONObject().put("id", recommend.getString("groupId")) : JSONObject.NULL));
				}
			}
			return StubServer.page(StubServer.answer("A", null), rows, req);
		});
		s.on("findHTMLMyBusinessers", req -> {
			String memberId = req.member().getString("id");
			List<JSONObject> followed = new ArrayList<>();
			JSONArray follows = s.db.getJSONArray("follows");
			for (int i = 0; i < follows.length(); i++) {
				if (memberId.equals(follows.getJSONObject(i).getString("memberId"))) {
					followed.add(s.find("stores", "id", follows.getJSONObject(i).getString("storeId")));
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject store : nearestFirst(followed, req)) {
				JSONObject activity = store.optJSONObject("activity");
				rows.put(storeRow(store, req).put("newActivityList", activity == null ? new JSONArray() : new JSONArray().put(
						new JSONObject().put("activityTitle", activity.getString("content")).put("showActivityOverdueTime", activity.getString("end")))));
			}
			return StubServer.page(StubServer.answer("A", null), rows, req);
		});
		s.on("findBusinesserDetailForPhone", req -> {
			String memberId = req.member().getString("id");
			JSONObject store = s.find("stores", "id", req.p("businesserId"));
			if (store == null) {
				return StubServer.answer("B", "没有该商家");
			}
			JSONObject json = StubServer.answer("A", null);
			json.put("businessers", new JSONObject().put("isAttention", s.indexOf("follows", memberId, "storeId", store.getString("id")) >= 0 ? "Y" : "N")
					.put("logo", new JSONObject().put("path", store.getString("logo"))).put("name", store.getString("name"))
					.put("creditLevel", store.getString("creditLevel")).put("phone", store.getString("phone"))
					.put("address", store.getString("address")).put("personAddressX", store.getString("x"))
					.put("personAddressY", store.getString("y")).putOpt("accountor", store.has("account") ? new JSONObject().put("account", store.getString("account")) : null));
			JSONObject activity = store.optJSONObject("activity");
			if (activity != null) {
				json.put("activity", new JSONObject().put("businesserActivityContent", activity.getString("content"))
						.put("showCreateActivityTime", activity.getString("start")).put("showEndActivityTime", activity.getString("end")));
			}
			JSONArray images = new JSONArray();
			JSONArray goods = storeGoods(s, store.getString("id"));
			for (int i = 0; i < goods.length(); i++) {
				JSONObject item = goods.getJSONObject(i);
				images.put(item.getJSONArray("images").optString(0) + "&" + item.getString("id") + "&" + item.getString("isHot"));
			}
			return json.put("goodImagePath", images);
		});
		s.on("businesserMemberAttention", req -> {
			String memberId = req.member().getString("id");
			if (s.find("stores", "id", req.p("businesserId")) == null) {
				return StubServer.answer("B", "没有该商家");
			}
			if (s.indexOf("follows", memberId, "storeId", req.p("businesserId")) < 0) {
				s.db.getJSONArray("follows").put(new JSONObject().put("memberId", memberId).put("storeId", req.p("businesserId")));
			}
			return StubServer.answer("A", null);
		});
		s.on("cancleBusinesserMemberAttention", req -> {
			int at = s.indexOf("follows", req.member().getString("id"), "storeId", req.p("businesserId"));
			if (at >= 0) {
				s.db.getJSONArray("follows").remove(at);
			}
			return StubServer.answer("A", null);
		});
		// newest first
		s.on("findJSONEvaluationListForPhone", req -> {
			String memberId = req.member().getString("id");
			JSONArray evaluations = s.db.getJSONArray("evaluations");
			JSONArray rows = new JSONArray();
			for (int i = evaluations.length() - 1; i >= 0; i--) {
				JSONObject evaluation = evaluations.getJSONObject(i);
				if (!evaluation.getString("storeId").equals(req.p("businesserId"))) {
					continue;
				}
				JSONObject author = s.find("members", "id", evaluation.getString("memberId"));
				JSONObject row = new JSONObject().put("id", evaluation.getString("id"))
						.put("member", new JSONObject().put("name", author.getString("name")).put("myPhoto", new JSONObject().put("path", author.getString("photo"))))
						.put("evlContent", evaluation.getString("content")).put("evlLevel", evaluation.getString("level"))
						.put("showEvlCreateTime", evaluation.getString("createTime"))
						.put("isFrinends", SocialApi.friends(s, memberId, evaluation.getString("memberId")) ? "Y" : "N");
				if (evaluation.has("image")) {
					row.put("evlImageList", new JSONArray().put(new JSONObject().put("path", evaluation.getString("image"))));
				}
				rows.put(row);
			}
			return StubServer.page(StubServer.answer("A", null), rows, req);
		});
		s.on("addEvaluationForPhone", req -> {
			String memberId = req.member().getString("id");
			if (s.find("stores", "id", req.p("businesserId")) == null) {
				return StubServer.answer("B", "没有该商家");
			}
			JSONObject evaluation = new JSONObject().put("id", s.newId()).put("storeId", req.p("businesserId"))
					.put("memberId", memberId).put("level", req.p("evlLevel")).put("content", req.p("evlContent"))
					.put("createTime", StubServer.now());
			if (req.files.containsKey("file")) {
				evaluation.put("image", req.files.get("file"));
			}
			s.db.getJSONArray("evaluations").put(evaluation);
			return StubServer.answer("A", null);
		});
		s.on("findHTMLAllGoodsList", req -> {
			req.member();
			JSONArray goods = storeGoods(s, req.p("businesserId"));
			JSONArray rows = new JSONArray();
			for (int i = 0; i < goods.length(); i++) {
				rows.put(SaleApi.listItem(goods.getJSONObject(i)).put("isHot", goods.getJSONObject(i).getString("isHot")));
			}
			return StubServer.page(StubServer.answer("A", null), rows, req);
		});
		s.on("findGoodsDetailForPhone", req -> {
			String memberId = req.member().getString("id");
			JSONObject item = s.find("goods", "id", req.p("goodsId"));
			if (item == null) {
				return StubServer.answer("B", "没有该商品");
			}
			JSONObject store = s.find("stores", "id", item.getString("storeId"));
			boolean collected = s.indexOf("collects", memberId, "goodsId", item.getString("id")) >= 0;
			return StubServer.answer("A", null).put("goods", SaleApi.listItem(item).put("goodsNum", item.getString("num"))
					.put("goodsDetail", item.getString("detail")).put("isCollect", collected ? "Y" : "N")
					.put("businesser", new JSONObject().put("id", store.getString("id")).put("name", store.getString("name"))
							.put("address", store.getString("address")).put("isHotBusinesser", store.getString("isHot"))
							.put("payeePhone", store.getString("phone"))));
		});
	}

	/** What every store row carries; the distance in whole metres when the request sent a position. */
	private static JSONObject storeRow(JSONObject store, Req req) throws Exception {
		JSONObject row = new JSONObject().put("id", store.getString("id")).put("name", store.getString("name"))
				.put("logo", new JSONObject().put("path", store.getString("logo"))).put("creditLevel", store.getString("creditLevel"))
				.put("address", store.getString("address")).put("isHotBusinesser", store.getString("isHot"));
		if (!req.p("x").isEmpty() && !req.p("y").isEmpty()) {
			row.put("distance", String.valueOf(Math.round(distance(store, req.p("x"), req.p("y")))));
		}
		return row;
	}

	private static List<JSONObject> nearestFirst(List<JSONObject> stores, Req req) {
		if ("Y".equals(req.p("near")) && !req.p("x").isEmpty() && !req.p("y").isEmpty()) {
			stores.sort(nearest(req.p("x"), req.p("y")));
		}
		return stores;
	}

	/** Places (stores, coupons, feelings) nearest first to the position x, y. */
	static Comparator<JSONObject> nearest(String x, String y) {
		return Comparator.comparingDouble(place -> distance(place, x, y));
	}

	/** Metres between the place (a store, coupon, fate or feeling) and the position x = longitude, y = latitude. */
	static double distance(JSONObject place, String x, String y) {
		double lat1 = Math.toRadians(Double.parseDouble(y));
		double lat2 = Math.toRadians(Double.parseDouble(place.optString("y")));
		double dLng = Math.toRadians(Double.parseDouble(place.optString("x")) - Double.parseDouble(x));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static JSONArray storeGoods(StubServer s, String storeId) throws Exception {
		JSONArray all = s.db.getJSONArray("goods");
		JSONArray goods = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (storeId.equals(all.getJSONObject(i).getString("storeId"))) {
				goods.put(all.getJSONObject(i));
			}
		}
		return goods;
	}

}
