/* Transport of the EaseMob stand-in: the IM service of the replacement server (system property box.server), which keeps each user's incoming messages until the user fetches them. */
package com.easemob.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class EMTransport {

	/** The server checks the user's IM password and answers with a session, or null. */
	static String login(String user, String password) {
		JSONObject answer = post("im/login", "username", user, "password", password);
		return "A".equals(answer.optString("level")) ? answer.optString("authId") : null;
	}

	static boolean send(String session, EMMessage message) {
		try {
			JSONObject json = message.toJson();
			json.remove("direct");
			json.remove("status");
			return "A".equals(post("im/send", "authId", session, "message", json.toString()).optString("level"));
		} catch (Exception e) {
			return false;
		}
	}

	/** The messages sent to the session's user since its last fetch, oldest first. */
	static List<EMMessage> fetch(String session) {
		List<EMMessage> arrived = new ArrayList<EMMessage>();
		JSONArray list = post("im/fetch", "authId", session).optJSONArray("dataList");
		for (int i = 0; list != null && i < list.length(); i++) {
			try {
				arrived.add(EMMessage.fromJson(list.getJSONObject(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return arrived;
	}

	/** The user names of the session's user's friends. */
	static List<String> contacts(String session) {
		List<String> contacts = new ArrayList<String>();
		JSONArray list = post("im/contacts", "authId", session).optJSONArray("dataList");
		for (int i = 0; list != null && i < list.length(); i++) {
			contacts.add(list.optString(i));
		}
		return contacts;
	}

	/** Posts the form (name, value, ...) to the IM service; an empty answer when it can't be reached. */
	private static JSONObject post(String path, String... form) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("box.server") + path).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(answer.toString("UTF-8"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
