/* Part of the replacement backend server (see StubServer): coupons and gifts. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CouponApi {

	static void register(StubServer s) {
		// the member's coupons in one state: C (not used), USED, OT (past its date)
		s.on("findHTMLMyCoupons", req -> {
			String me = req.member().getString("id");
			JSONArray coupons = s.db.getJSONArray("coupons");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < coupons.length(); i++) {
				JSONObject coupon = coupons.getJSONObject(i);
				if (coupon.getString("ownerId").equals(me) && req.p("couponsStatus").equals(state(coupon))) {
					rows.put(row(s, coupon));
				}
			}
			return StubServer.page(StubServer.answer("A", null), rows, req);
		});
		s.on("findCouponsDetail", req -> {
			req.member();
			JSONObject coupon = s.find("coupons", "id", req.p("couponsId"));
			if (coupon == null) {
				return StubServer.answer("B", "没有该优惠券");
			}
			JSONObject store = s.find("stores", "id", coupon.getString("storeId"));
			JSONObject sender = s.find("members", "id", coupon.optString("senderId"));
			JSONObject detail = row(s, coupon).put("putAddressX", coupon.getString("x")).put("putAddressY", coupon.getString("y"))
					.put("businesserPhone", store.getString("phone")).put("businesserAddress", store.getString("address"))
					.put("sendCouponsFriendName", sender == null ? "" : sender.getString("name"))
					.put("sendCouponsFriendPhoto", sender == null ? "" : sender.getString("photo"))
					.put("sendCouponsImage", coupon.optString("sendImage"));
			if (sender != null) {
				detail.put("sendMessage", coupon.getString("sendMessage")).put("showSendTime", coupon.getString("sendTime"))
						.put("sendCouponsVoice", coupon.getString("sendVoice"));
			}
			return StubServer.answer("A", null).put("coupon", detail);
		});
		// using a coupon keeps the remark the member typed
		s.on("saveCouponsAccEmail", req -> {
			JSONObject coupon = usable(s, req);
			if (coupon == null) {
				return StubServer.answer("B", "该优惠券不能使用");
			}
			coupon.put("status", "USED").put("remark", req.p("couponsRemark")).put("useTime", StubServer.now());
			return StubServer.answer("A", null);
		});
		// the coupon passes to the receiver with the giver's message and uploaded image and voice
		s.on("sendCouponsForPhone", req -> {
			JSONObject coupon = usable(s, req);
			JSONObject receiver = s.find("members", "id", req.p("receiverId"));
			if (coupon == null) {
				return StubServer.answer("B", "该优惠券不能赠送");
			}
			if (receiver == null || receiver.getString("id").equals(coupon.getString("ownerId"))) {
				return StubServer.answer("B", "没有该会员");
			}
			coupon.put("senderId", coupon.getString("ownerId")).put("ownerId", receiver.getString("id")).put("catchOrSend", "SEND")
					.put("sendMessage", req.p("sendMessage")).put("sendTime", StubServer.now())
					.put("sendImage", req.file("fileImage")).put("sendVoice", req.file("fileVoice"));
			return StubServer.answer("A", null);
		});
		s.on("findGiftInTypeListForPhone", req -> {
			req.member();
			JSONArray types = s.db.getJSONArray("giftTypes");
			JSONArray gifts = s.db.getJSONArray("gifts");
			JSONArray list = new JSONArray();
			for (int i = 0; i < types.length(); i++) {
				JSONArray inType = new JSONArray();
				for (int j = 0; j < gifts.length(); j++) {
					JSONObject gift = gifts.getJSONObject(j);
					if (gift.getString("typeId").equals(types.getJSONObject(i).getString("id"))) {
						inType.put(new JSONObject().put("id", gift.getString("id")).put("giftName", gift.getString("name"))
								.put("giftImageList", images(gift)));
					}
				}
				list.put(new JSONObject().put("giftTypeName", types.getJSONObject(i).getString("name")).put("giftInTypeList", inType));
			}
			return StubServer.answer("A", null).put("total", list.length()).put("dataList", list);
		});
		// one gift to each receiver, with the giver's message and voice
		s.on("sendGiftForPhone", req -> {
			JSONObject me = req.member();
			if (s.find("gifts", "id", req.p("giftId")) == null) {
				return StubServer.answer("B", "没有该礼物");
			}
			List<String> receivers = new ArrayList<>();
			for (String id : req.p("receiverIds").split(",")) {
				if (s.find("members", "id", id.trim()) == null) {
					return StubServer.answer("B", "没有该会员");
				}
				receivers.add(id.trim());
			}
			for (String id : receivers) {
				s.db.getJSONArray("sentGifts").put(new JSONObject().put("id", s.newId()).put("giftId", req.p("giftId"))
						.put("giverId", me.getString("id")).put("receiverId", id).put("sendMessage", req.p("sendMessage"))
						.put("voice", req.file("fileVoice")).put("sendTime", StubServer.now()));
			}
			return StubServer.answer("A", null);
		});
		// the gifts the member received, newest first
		s.on("findMyGiftForPhone", req -> {
			String me = req.member().getString("id");
			JSONArray sent = s.db.getJSONArray("sentGifts");
			JSONArray rows = new JSONArray();
			for (int i = sent.length() - 1; i >= 0; i--) {
				JSONObject given = sent.getJSONObject(i);
				if (given.getString("receiverId").equals(me)) {
					JSONObject giver = s.find("members", "id", given.getString("giverId"));
					JSONObject gift = s.find("gifts", "id", given.getString("giftId"));
					rows.put(new JSONObject().put("id", given.getString("id")).put("sendMessage", given.getString("sendMessage"))
							.put("sendGiftVoice", given.getString("voice")).put("showSendTime", given.getString("sendTime"))
							.put("giver", new JSONObject().put("id", giver.getString("id")).put("phone", giver.getString("account"))
									.put("name", giver.getString("name")).put("myPhoto", new JSONObject().put("path", giver.getString("photo"))))
							.put("gift", new JSONObject().put("giftName", gift.getString("name")).put("giftImageList", images(gift))));
				}
			}
			return StubServer.page(StubServer.answer("A", null), rows, req);
		});
	}

	/** USED once used, else OT past its date, else C. */
	private static String state(JSONObject coupon) throws Exception {
		if ("USED".equals(coupon.getString("status"))) {
			return "USED";
		}
		return coupon.getString("overdueTime").compareTo(StubServer.now()) < 0 ? "OT" : "C";
	}

	/** The request member's coupon (couponsId) while it can still be used or given, or null. */
	private static JSONObject usable(StubServer s, Req req) throws Exception {
		String me = req.member().getString("id");
		JSONObject coupon = s.find("coupons", "id", req.p("couponsId"));
		return coupon != null && coupon.getString("ownerId").equals(me) && "C".equals(state(coupon)) ? coupon : null;
	}

	/** A coupon as the coupon list reads it. */
	private static JSONObject row(StubServer s, JSONObject coupon) throws Exception {
		JSONObject store = s.find("stores", "id", coupon.getString("storeId"));
		JSONObject row = new JSONObject().put("id", coupon.getString("id")).put("couponsNum", coupon.getString("code"))
				.put("couponsTitle", coupon.getString("title")).put("type", coupon.getString("type"))
				.put("showCreateTime", coupon.getString("createTime")).put("showOverdueTime", coupon.getString("overdueTime"))
				.put("catchOrSend", coupon.getString("catchOrSend")).put("couponsExplain", coupon.getString("explain"))
				.put("businesserName", store.getString("name")).put("businesserLogo", store.getString("logo"))
				.put("path", coupon.getString("path")).put("path2", coupon.getString("path2"));
		JSONObject sender = s.find("members", "id", coupon.optString("senderId"));
		return sender == null ? row : row.put("sendName", sender.getString("name"));
	}

	private static JSONArray images(JSONObject gift) throws Exception {
		return new JSONArray().put(new JSONObject().put("path", gift.getString("image")));
	}
}
