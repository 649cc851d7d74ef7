/* Local transport of the EaseMob stand-in (messages wait in this process's memory): the one class to swap for HTTP calls to the replacement server. */
package com.easemob.chat;

import android.text.TextUtils;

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

	/** Locally any non-empty pair signs in. */
	static boolean login(String user, String password) {
		return !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password);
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
