/* Part of the replacement backend server (see StubServer): friends, friend requests and chat messages. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class SocialApi {

	static void register(StubServer s) {
		s.on("findEMMyFriendsForPhone", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject friend : friendsOf(s, req.member().getString("id"))) {
				list.put(friend(friend));
			}
			return StubServer.page(StubServer.answer("A", null), list, req);
		});
		s.on("searchFriendsForPhone", req -> {
			req.member();
			JSONObject found = s.find("members", "account", req.p("searchFriendByAccount").trim());
			JSONArray list = new JSONArray();
			if (found != null) {
				list.put(friend(found));
			}
			return StubServer.answer("A", null).put("total", list.length()).put("dataList", list);
		});
		s.on("applyFriends", req -> {
			JSONObject me = req.member();
			JSONObject friend = s.find("members", "id", req.p("friendId"));
			if (friend == null) {
				return StubServer.answer("B", "没有该会员");
			}
			if (friend.getString("id").equals(me.getString("id"))) {
				return StubServer.answer("C", null);
			}
			if (friendsOf(s, me.getString("id")).contains(friend)) {
				return StubServer.answer("D", null);
			}
			s.db.getJSONArray("friendRequests").put(pair(me, friend));
			JSONObject request = ImApi.message("xcp", friend, "TXT", req.p("authMessage"));
			request.getJSONObject("attributes").put("friendId", me.getString("id"))
					.put("nick", me.getString("name")).put("headImgPath", me.getString("photo"));
			ImApi.deliver(s, request);
			return StubServer.answer("A", null);
		});
		s.on("friendsThroughValidationYes", req -> validation(s, req, true));
		s.on("friendsThroughValidationNo", req -> validation(s, req, false));
		s.on("deleteFriends", req -> {
			String me = req.member().getString("id");
			JSONArray friends = s.db.getJSONArray("friends");
			for (int i = friends.length() - 1; i >= 0; i--) {
				JSONObject pair = friends.getJSONObject(i);
				if (pair.getString("ownerId").equals(me) && pair.getString("friendId").equals(req.p("friendId"))
						|| pair.getString("friendId").equals(me) && pair.getString("ownerId").equals(req.p("friendId"))) {
					friends.remove(i);
				}
			}
			return StubServer.answer("A", null);
		});
		// keeps the upload and relays the message to the receiver through the IM service
		s.on("sendChatMessageForPhone", req -> {
			JSONObject me = req.member();
			JSONObject to = s.find("members", "id", req.p("toId"));
			if (to == null) {
				return StubServer.answer("B", "没有该会员");
			}
			String[] types = {"TXT", "IMAGE", "VOICE"};
			String[] parts = {null, "fileImage", "fileVoice"};
			int type = req.num("messageType", 0);
			String body = type == 0 ? req.p("message") : req.files.get(parts[type]);
			JSONObject message = ImApi.message(me.getString("account"), to, types[type], body);
			message.getJSONObject("attributes").put("nick", me.getString("name")).put("headImgPath", me.getString("photo"))
					.put("toNick", to.getString("name")).put("toHeadImgPath", to.getString("photo"));
			ImApi.deliver(s, message);
			JSONObject json = StubServer.answer("A", null);
			return type == 0 ? json : json.put(type == 1 ? "image" : "voice", body);
		});
	}

	/** The members the member has as friends. */
	static List<JSONObject> friendsOf(StubServer s, String memberId) throws Exception {
		List<JSONObject> friends = new ArrayList<>();
		JSONArray pairs = s.db.getJSONArray("friends");
		for (int i = 0; i < pairs.length(); i++) {
			if (pairs.getJSONObject(i).getString("ownerId").equals(memberId)) {
				friends.add(s.find("members", "id", pairs.getJSONObject(i).getString("friendId")));
			}
		}
		return friends;
	}

	/** Whether member a has member b among his friends. */
	static boolean friends(StubServer s, String a, String b) throws Exception {
		return friendsOf(s, a).contains(s.find("members", "id", b));
	}

	/** The answering member (authId) takes or turns down the request friendId made; the one who asked hears of it from "xcp". */
	private static JSONObject validation(StubServer s, Req req, boolean yes) throws Exception {
		JSONObject me = req.member();
		JSONObject asker = s.find("members", "id", req.p("friendId"));
		JSONArray requests = s.db.getJSONArray("friendRequests");
		boolean asked = false;
		for (int i = 0; i < requests.length() && !asked; i++) {
			JSONObject request = requests.getJSONObject(i);
			asked = request.getString("ownerId").equals(req.p("friendId")) && request.getString("friendId").equals(me.getString("id"));
			if (asked) {
				requests.remove(i);
			}
		}
		if (!asked) {
			return StubServer.answer("B", "没有该好友申请");
		}
		if (yes && !friendsOf(s, me.getString("id")).contains(asker)) {
			s.db.getJSONArray("friends").put(pair(me, asker)).put(pair(asker, me));
		}
		JSONObject notice = ImApi.message("xcp", asker, "TXT", me.getString("name") + (yes ? "通过了您的好友申请" : "拒绝了您的好友申请"));
		notice.getJSONObject("attributes").put("nick", me.getString("name")).put("headImgPath", me.getString("photo"));
		ImApi.deliver(s, notice);
		return StubServer.answer("A", null);
	}

	private static JSONObject pair(JSONObject owner, JSONObject friend) throws Exception {
		return new JSONObject().put("ownerId", owner.getString("id")).put("friendId", friend.getString("id"));
	}

	/** A member as FriendListParser reads it. */
	static JSONObject friend(JSONObject member) throws Exception {
		return new JSONObject().put("id", member.getString("id")).put("name", member.getString("name"))
				.put("sex", member.getString("sex")).put("showBirthday", member.getString("birthday"))
				.put("accountor", new JSONObject().put("account", member.getString("account")))
				.put("province", member.getString("province")).put("city", member.getString("city"))
				.put("photo", member.getString("photo"));
	}
}
