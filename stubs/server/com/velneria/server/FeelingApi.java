/* Part of the replacement backend server (see StubServer): feelings and their replies. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class FeelingApi {

	static void register(StubServer s) {
		// one member's feelings, newest first, with their replies and the replies to those
		s.on("findHTMLFeelingList", req -> {
			String me = req.member().getString("id");
			String memberId = req.p("memberId");
			List<JSONObject> found = new ArrayList<>();
			JSONArray feelings = s.db.getJSONArray("feelings");
			for (int i = feelings.length() - 1; i >= 0; i--) {
				if (memberId.equals(feelings.getJSONObject(i).getString("memberId"))) {
					found.add(feelings.getJSONObject(i));
				}
			}
			found.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
			JSONObject author = s.find("members", "id", memberId);
			JSONArray rows = new JSONArray();
			for (JSONObject feeling : found) {
				JSONArray replies = new JSONArray();
				for (int i = 0; i < feeling.getJSONArray("replies").length(); i++) {
					JSONObject reply = feeling.getJSONArray("replies").getJSONObject(i);
					JSONArray children = new JSONArray();
					for (int j = 0; j < reply.getJSONArray("children").length(); j++) {
						JSONObject child = reply.getJSONArray("children").getJSONObject(j);
						JSONObject to = member(s, child.optString("toMemberId"));
						children.put(new JSONObject().put("replyChildContent", child.getString("content"))
								.put("fromMember", member(s, child.getString("memberId"))).put("toMember", to == null ? JSONObject.NULL : to));
					}
					replies.put(new JSONObject().put("id", reply.getString("id")).put("replyContent", reply.getString("content"))
							.put("fromMember", member(s, reply.getString("memberId"))).put("feelingReplyChildList", children));
				}
				rows.put(new JSONObject().put("id", feeling.getString("id")).put("feelingContent", feeling.getString("content"))
						.put("showFeelingCreateTime", feeling.getString("createTime"))
						.put("member", new JSONObject().put("id", memberId).put("name", author.getString("name")).put("photo", author.getString("photo")))
						.put("feelingReplyList", replies));
			}
			return StubServer.page(StubServer.answer("A", null), rows, req).put("isFriends", SocialApi.friends(s, me, memberId) ? "Y" : "N");
		});
		// the feelings within 5 km of the sent position, nearest first
		s.on("findJSONNewFeelingList", req -> {
			String me = req.member().getString("id");
			String x = req.p("feelingX"), y = req.p("feelingY");
			List<JSONObject> near = new ArrayList<>();
			JSONArray feelings = s.db.getJSONArray("feelings");
			for (int i = 0; i < feelings.length(); i++) {
				if (StoreApi.distance(feelings.getJSONObject(i), x, y) <= 5000) {
					near.add(feelings.getJSONObject(i));
				}
			}
			near.sort(StoreApi.nearest(x, y));
			JSONArray rows = new JSONArray();
			for (JSONObject feeling : near) {
				JSONObject author = s.find("members", "id", feeling.getString("memberId"));
				rows.put(new JSONObject().put("id", feeling.getString("id")).put("feelingContent", feeling.getString("content"))
						.put("name", author.getString("name")).put("memberId", author.getString("id")).put("photo", author.getString("photo"))
						.put("isFrinends", SocialApi.friends(s, me, author.getString("id")) ? "Y" : "N")
						.put("feelingX", feeling.getString("x")).put("feelingY", feeling.getString("y")));
			}
			return StubServer.answer("A", null).put("total", rows.length()).put("dataList", rows);
		});
		s.on("saveFeeling", req -> {
			String me = req.member().getString("id");
			// at most the 100 characters the publish screen counts (it sends each as a six-character escape)
			if (req.p("feelingContent").length() > 600) {
				return StubServer.answer("B", "心情不能超过100字");
			}
			s.db.getJSONArray("feelings").put(new JSONObject().put("id", s.newId()).put("memberId", me)
					.put("content", req.p("feelingContent")).put("x", req.p("feelingX")).put("y", req.p("feelingY"))
					.put("createTime", StubServer.now()).put("replies", new JSONArray()));
			return StubServer.answer("A", null);
		});
		s.on("saveFeelingReply", req -> {
			String me = req.member().getString("id");
			JSONObject feeling = s.find("feelings", "id", req.p("feeling"));
			if (feeling == null) {
				return StubServer.answer("B", "该心情已删除");
			}
			feeling.getJSONArray("replies").put(new JSONObject().put("id", s.newId()).put("memberId", me)
					.put("content", req.p("replyContent")).put("children", new JSONArray()));
			return StubServer.answer("A", null);
		});
		s.on("saveFeelingReplyChild", req -> {
			String me = req.member().getString("id");
			JSONArray feelings = s.db.getJSONArray("feelings");
			for (int i = 0; i < feelings.length(); i++) {
				JSONArray replies = feelings.getJSONObject(i).getJSONArray("replies");
				for (int j = 0; j < replies.length(); j++) {
					if (replies.getJSONObject(j).getString("id").equals(req.p("feelingReplyId"))) {
						replies.getJSONObject(j).getJSONArray("children").put(new JSONObject().put("memberId", me)
								.put("toMemberId", req.p("toMember")).put("content", req.p("replyChildContent")));
						return StubServer.answer("A", null);
					}
				}
			}
			return StubServer.answer("B", "该评论已删除");
		});
		// only the member's own feeling, with its replies
		s.on("batchDeleteFeeling", req -> {
			String me = req.member().getString("id");
			JSONArray feelings = s.db.getJSONArray("feelings");
			for (int i = 0; i < feelings.length(); i++) {
				JSONObject feeling = feelings.getJSONObject(i);
				if (feeling.getString("id").equals(req.p("feelingId")) && feeling.getString("memberId").equals(me)) {
					feelings.remove(i);
					return StubServer.answer("A", null);
				}
			}
			return StubServer.answer("B", "没有该心情");
		});
	}

	/** A member's id and name, or null when there is no such member. */
	private static JSONObject member(StubServer s, String id) throws Exception {
		JSONObject member = s.find("members", "id", id);
		return member == null ? null : new JSONObject().put("id", id).put("name", member.getString("name"));
	}
}
