/* Stand-in for the EaseMob IM SDK (not served): init(Context) gives the SDK the context it keeps its login in and sends its new-message broadcast with. */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();
	Context context;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		EMChatManager.getInstance().restore();
	}
}
