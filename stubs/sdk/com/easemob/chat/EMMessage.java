/* Stand-in for the EaseMob IM SDK (not served): one chat message: sender, receiver, time, id, body and attributes, kept and sent as JSON. */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	/**
	 * Unlike the Type enum of the EaseMob SDK, this one has no CMD constant, so command messages
	 * cannot be made or read back here.
	 */
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	/** The stand-in has no groups: every message is a one-to-one Chat. */
	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	public Status status = Status.CREATE;
	final Type type;
	final String msgId;
	String from;
	String to;
	long msgTime;
	MessageBody body;
	final Map<String, Object> attributes = new HashMap<String, Object>();

	EMMessage(Type type, String msgId) {
		this.type = type;
		this.msgId = msgId;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, UUID.randomUUID().toString());
		message.direct = Direct.SEND;
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return ChatType.Chat;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, int value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		Object value = attributes.get(name);
		return value instanceof String ? (String) value : defaultValue;
	}

	public int getIntAttribute(String name, int defaultValue) {
		Object value = attributes.get(name);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	/**
	 * No setAttribute overload here takes a boolean, unlike the EaseMob SDK's EMMessage, so a
	 * Boolean can only arrive through fromJson, where org.json keeps a JSON true or false in the
	 * attributes object as a Boolean.
	 */
	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = attributes.get(name);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/** The body travels as its text: a text message's text, an image's file name. */
	JSONObject toJson() throws JSONException {
		String text = body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage()
				: body instanceof ImageMessageBody ? ((ImageMessageBody) body).getFileName() : null;
		return new JSONObject().put("msgId", msgId).put("type", type.name()).put("direct", direct.name()).put("status", status.name())
				.put("from", from).put("to", to).put("time", msgTime).put("body", text).put("attributes", new JSONObject(attributes));
	}

	/** A message as toJson wrote it (an image body from its file name, any other from its text); one without direct and status was received. */
	static EMMessage fromJson(JSONObject json) throws JSONException {
		EMMessage message = new EMMessage(Type.valueOf(json.getString("type")), json.getString("msgId"));
		message.direct = Direct.valueOf(json.optString("direct", Direct.RECEIVE.name()));
		message.status = Status.valueOf(json.optString("status", Status.SUCCESS.name()));
		message.from = json.getString("from");
		message.to = json.getString("to");
		message.msgTime = json.getLong("time");
		if (json.has("body")) {
			String text = json.getString("body");
			message.body = message.type == Type.IMAGE ? new ImageMessageBody(new File(text)) : new TextMessageBody(text);
		}
		JSONObject attributes = json.getJSONObject("attributes");
		for (Iterator<String> names = attributes.keys(); names.hasNext(); ) {
			String name = names.next();
			message.attributes.put(name, attributes.get(name));
		}
		return message;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + ", type:" + type + ", id:" + msgId + ", attributes:" + attributes + "}";
	}
}
