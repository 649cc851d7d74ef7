/* Stand-in for the EaseMob IM SDK (not served): the signed-in user's contacts (friends), as the server listed them at login. */
package com.easemob.chat;

import java.util.List;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() {
		return EMChatManager.getInstance().contacts;
	}
}
