/* Transport of the EaseMob stand-in: the IM service of the replacement server (system property box.server); messages still wait in this process's memory. */
package com.easemob.chat;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EMTransport {

	private static final List<EMMessage> delivered = new ArrayList<EMMessage>();
	/** How many of the delivered messages each user has fetched past. */
	private static final Map<String, Integer> fetched = new HashMap<String, Integer>();

	/** The server checks the user's IM password. */
	static boolean login(String user, String password) {
		return "A".equals(post("im/login", "username", user, "password", password).optString("level"));
	}

	/** Posts the form (name, value, ...) to the IM service; an empty answer when it can't be reached. */
	static JSONObject post(String path, String... form) {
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

	static synchronized boolean deliver(EMMessage message) {
		delivered.add(message);
		return true;
	}

	/** The receiver's copies of the messages to user delivered since its last fetch. */
	static synchronized List<EMMessage> fetch(String user) {
		List<EMMessage> arrived = new ArrayList<EMMessage>();
		Integer start = fetched.get(user);
		for (int i = start == null ? 0 : start; i < delivered.size(); i++) {
			EMMessage sent = delivered.get(i);
			if (user.equals(sent.to)) {
				EMMessage copy = new EMMessage(sent.type, sent.msgId);
				copy.direct = EMMessage.Direct.RECEIVE;
				copy.status = EMMessage.Status.SUCCESS;
				copy.from = sent.from;
				copy.to = sent.to;
				copy.msgTime = sent.msgTime;
				copy.body = sent.body;
				copy.attributes.putAll(sent.attributes);
				arrived.add(copy);
			}
		}
		fetched.put(user, delivered.size());
		return arrived;
	}

	/** Everyone user has exchanged messages with. */
	static synchronized List<String> contacts(String user) {
		Set<String> peers = new LinkedHashSet<String>();
		for (EMMessage message : delivered) {
			if (user.equals(message.from)) {
				peers.add(message.to);
			} else if (user.equals(message.to)) {
				peers.add(message.from);
			}
		}
		return new ArrayList<String>(peers);
	}
}
