/* Part of the replacement backend server (see StubServer): the AR game: settings, coupons to catch, fates. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class GameApi {

	/** Metres around the member within which coupons and fates are found. */
	private static final double NEAR = 5000;

	static void register(StubServer s) {
		s.on("searchGameSet", req -> {
			JSONObject game = s.db.getJSONObject("game");
			return StubServer.answer("A", null).put("catchCount", count(s, req.member()).getString("catchCount"))
					.put("game", new JSONObject().put("gameChance", game.getString("gameChance")).put("gameFateTime", game.getString("gameFateTime")));
		});
		s.on("changeCatchCount", req -> {
			JSONObject count = count(s, req.member());
			// a catch taken when none is left today (the count was used up elsewhere) is refused
			if (count.getInt("catchCount") + req.num("changeCount", 0) < 0) {
				return StubServer.answer("B", "今天的游戏次数已经用完");
			}
			count.put("catchCount", String.valueOf(Math.max(0, count.getInt("catchCount") + req.num("changeCount", 0))));
			return StubServer.answer("A", null).put("catchCount", count.getString("catchCount"));
		});
		// coupons lying on the map (held by nobody), nearest first when a position is sent
		s.on("findNearbyCoupons", req -> {
			req.member();
			List<JSONObject> found = new ArrayList<>();
			JSONArray coupons = s.db.getJSONArray("coupons");
			for (int i = 0; i < coupons.length(); i++) {
				JSONObject coupon = coupons.getJSONObject(i);
				if (coupon.getString("ownerId").isEmpty() && near(coupon, req)) {
					found.add(coupon);
				}
			}
			if (!req.p("x").isEmpty()) {
				found.sort(StoreApi.nearest(req.p("x"), req.p("y")));
			}
			JSONArray list = new JSONArray();
			for (JSONObject coupon : found) {
				JSONObject store = s.find("stores", "id", coupon.getString("storeId"));
				list.put(new JSONObject().put("id", coupon.getString("id")).put("type", coupon.getString("type"))
						.put("couponsPrice", coupon.getString("price")).put("showOverdueTime", coupon.getString("overdueTime"))
						.put("putAddressX", coupon.getString("x")).put("putAddressY", coupon.getString("y"))
						.put("couponsExplain", coupon.getString("explain")).put("couponsTitle", coupon.getString("title"))
						.put("businesser", new JSONObject().put("id", store.getString("id")).put("name", store.getString("name"))
								.put("address", store.getString("address")).put("logo", new JSONObject().put("path", store.getString("logo"))))
						.put("bagImage", new JSONObject().put("path", coupon.getString("path")).put("path2", coupon.getString("path2"))));
			}
			return StubServer.answer("A", null).put("dataList", list);
		});
		s.on("catchCoupons", req -> {
			JSONObject member = req.member();
			JSONObject coupon = s.find("coupons", "id", req.p("couponsId"));
			if (coupon == null || !coupon.getString("ownerId").isEmpty()) {
				return StubServer.answer("B", "该惊喜已被抓走");
			}
			coupon.put("ownerId", member.getString("id")).put("catchOrSend", "CATCH");
			return StubServer.answer("A", null);
		});
		// members of the other sex waiting to be caught, near the position sent (else in the city sent)
		s.on("findHTMLFateListForPhone", req -> {
			JSONObject me = req.member();
			JSONArray list = new JSONArray();
			for (JSONObject fate : fates(s, me)) {
				JSONObject member = s.find("members", "id", fate.getString("memberId"));
				if (req.p("x").isEmpty() ? req.p("city").isEmpty() || req.p("city").equals(member.getString("city")) : near(fate, req)) {
					list.put(new JSONObject().put("fateAddressX", fate.getString("x")).put("fateAddressY", fate.getString("y"))
							.put("member", SocialApi.friend(member).put("phone", member.getString("account"))));
				}
			}
			return StubServer.answer("A", null).put("dataList", list);
		});
		// in the game's fate time the member catches the first fate still waiting; no dataList = no match
		s.on("findCatchFateAtSameTimeForPhone", req -> {
			JSONObject me = req.member();
			String[] time = s.db.getJSONObject("game").getString("gameFateTime").split("-");
			String now = new SimpleDateFormat("HH:mm:ss").format(new Date());
			List<JSONObject> fates = fates(s, me);
			JSONObject json = StubServer.answer("A", null);
			if (now.compareTo(time[0]) >= 0 && now.compareTo(time[1]) <= 0 && !fates.isEmpty()) {
				fates.get(0).put("catcherId", me.getString("id"));
				JSONObject member = s.find("members", "id", fates.get(0).getString("memberId"));
				json.put("dataList", new JSONObject().put("id", member.getString("id")).put("name", member.getString("name"))
						.put("sex", member.getString("sex")).put("displayBirthday", member.getString("birthday"))
						.put("photo", member.getString("photo")));
			}
			return json;
		});
	}

	/** The member's catch count for today: the game's daily count until it changes. */
	private static JSONObject count(StubServer s, JSONObject member) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONObject count = s.find("catchCounts", "memberId", member.getString("id"));
		if (count == null) {
			count = new JSONObject().put("memberId", member.getString("id"));
			s.db.getJSONArray("catchCounts").put(count);
		}
		if (!today.equals(count.optString("day"))) {
			count.put("day", today).put("catchCount", s.db.getJSONObject("game").getString("gameCatchCount"));
		}
		return count;
	}

	/** Fates not yet caught whose members are of the other sex than the member. */
	private static List<JSONObject> fates(StubServer s, JSONObject me) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		JSONArray fates = s.db.getJSONArray("fates");
		for (int i = 0; i < fates.length(); i++) {
			JSONObject fate = fates.getJSONObject(i);
			JSONObject member = s.find("members", "id", fate.getString("memberId"));
			if (fate.getString("catcherId").isEmpty() && !member.getString("sex").equals(me.getString("sex"))) {
				found.add(fate);
			}
		}
		return found;
	}

	/** True without a position in the request, else within NEAR of it. */
	private static boolean near(JSONObject place, Req req) {
		return req.p("x").isEmpty() || StoreApi.distance(place, req.p("x"), req.p("y")) <= NEAR;
	}
}
