/* Part of the replacement backend server (see StubServer): the IM service the EaseMob stand-in talks to. */
package com.velneria.server;

import org.json.JSONObject;

class ImApi {

	static void register(StubServer s) {
		s.on("im/login", req -> {
			JSONObject member = s.find("members", "account", req.p("username"));
			boolean valid = member != null && member.getString("imPassword").equals(req.p("password"));
			return StubServer.answer(valid ? "A" : "B", valid ? null : "invalid user name or password");
		});
	}
}
