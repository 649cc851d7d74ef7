/* Part of the replacement backend server (see StubServer): the IM service the EaseMob stand-in talks to. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class ImApi {

	static void register(StubServer s) {
		s.on("im/login", req -> {
			JSONObject member = s.find("members", "account", req.p("username"));
			boolean valid = member != null && member.getString("imPassword").equals(req.p("password"));
			JSONObject json = StubServer.answer(valid ? "A" : "B", valid ? null : "invalid user name or password");
			return valid ? json.put("authId", s.login(member.getString("id"))) : json;
		});
		s.on("im/send", req -> {
			deliver(s, new JSONObject(req.p("message")).put("from", req.member().getString("account")));
			return StubServer.answer("A", null);
		});
		// hands over the messages waiting for the user and takes them out of the inbox
		s.on("im/fetch", req -> {
			String user = req.member().getString("account");
			JSONArray inbox = s.db.getJSONArray("imMessages"), mine = new JSONArray(), rest = new JSONArray();
			for (int i = 0; i < inbox.length(); i++) {
				JSONObject message = inbox.getJSONObject(i);
				(user.equals(message.getString("to")) ? mine : rest).put(message);
			}
			s.db.put("imMessages", rest);
			return StubServer.answer("A", null).put("dataList", mine);
		});
		s.on("im/contacts", req -> {
			JSONArray contacts = new JSONArray();
			for (JSONObject friend : SocialApi.friendsOf(s, req.member().getString("id"))) {
				contacts.put(friend.getString("account"));
			}
			return StubServer.answer("A", null).put("dataList", contacts);
		});
	}

	/** A message from the server's own account (from) to the member, e.g. "xcp" for requests and notices. */
	static JSONObject message(String from, JSONObject to, String type, String body) throws Exception {
		return new JSONObject().put("msgId", UUID.randomUUID().toString()).put("from", from).put("to", to.getString("account"))
				.put("type", type).put("time", System.currentTimeMillis()).put("body", body).put("attributes", new JSONObject());
	}

	/** Puts the message into its receiver's inbox, where the receiver's next fetch takes it. */
	static void deliver(StubServer s, JSONObject message) throws Exception {
		s.db.getJSONArray("imMessages").put(message);
	}
}
