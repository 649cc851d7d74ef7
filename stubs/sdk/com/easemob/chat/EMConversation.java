/* Stand-in for the EaseMob IM SDK (not served): the messages exchanged with one user (newest last, the latest ones in memory, all of them in the user's EMStore) and how many are unread. */
package com.easemob.chat;

import java.util.List;

public class EMConversation {

	/** How many of the latest messages a conversation holds in memory when it is loaded. */
	private static final int LOADED = 20;
	private final String userName;
	private final EMStore store;
	private final List<EMMessage> messages;
	private int unread;

	EMConversation(String userName, EMStore store) {
		this.userName = userName;
		this.store = store;
		messages = store.load(userName, Long.MAX_VALUE, LOADED);
		unread = store.unread(userName);
	}

	void addMessage(EMMessage message, boolean isUnread) {
		messages.add(message);
		if (isUnread) {
			unread++;
		}
		store.save(userName, message, isUnread);
	}

	/** Keeps a sent message's new status. */
	void update(EMMessage message) {
		store.save(userName, message, false);
	}

	EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.msgId.equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public String getUserName() {
		return userName;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getMsgCount() {
		return messages.size();
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void markAllMessagesAsRead() {
		unread = 0;
		store.markRead(userName);
	}

	void clear() {
		messages.clear();
		unread = 0;
		store.delete(userName);
	}

	/** Reads up to pageSize messages older than startMsgId from the store into the conversation and returns them. */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		List<EMMessage> older = store.load(userName, getMessage(startMsgId).msgTime, pageSize);
		messages.addAll(0, older);
		return older;
	}
}
