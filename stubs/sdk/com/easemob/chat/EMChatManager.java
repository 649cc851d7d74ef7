/* Stand-in for the EaseMob IM SDK (not served): one signed-in user, conversations in memory by peer name, messages through EMTransport, an ordered broadcast per arrival. */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				final boolean success = EMTransport.login(userName, password);
				onMain(new Runnable() {
					@Override
					public void run() {
						if (!success) {
							callback.onError(-1, "invalid user name or password");
							return;
						}
						if (!userName.equals(currentUser)) {
							conversations.clear();
						}
						currentUser = userName;
						session().edit().putString("user", userName).commit();
						receive(userName);
						for (EMConnectionListener listener : connectionListeners) {
							listener.onConnected();
						}
						callback.onSuccess();
					}
				});
			}
		}.start();
	}

	public void logout() {
		currentUser = null;
		conversations.clear();
		session().edit().remove("user").commit();
	}

	/** At the app's start the user who logged in before is signed in again, as the SDK keeps its login. */
	void restore() {
		conversations.clear();
		currentUser = session().getString("user", null);
		if (currentUser != null) {
			receive(currentUser);
		}
	}

	private static SharedPreferences session() {
		return EMChat.getInstance().context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/** Nothing to load: the conversations are kept in memory. */
	public void loadAllConversations() {
	}

	/** The stand-in shows no push notifications, so the nick has nowhere to go; it fails only when nobody is signed in. */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public EMConversation getConversation(String username, boolean isGroup) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	public boolean clearConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		message.from = currentUser;
		message.status = EMMessage.Status.INPROGRESS;
		getConversation(message.to, false).addMessage(message, false);
		new Thread() {
			@Override
			public void run() {
				final boolean success = EMTransport.deliver(message);
				onMain(new Runnable() {
					@Override
					public void run() {
						message.status = success ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
						if (success) {
							callback.onSuccess();
						} else {
							callback.onError(-1, "send failed");
						}
					}
				});
			}
		}.start();
	}

	/** Fetches the user's new messages every second while the user stays signed in. */
	private void receive(final String user) {
		Thread poller = new Thread() {
			@Override
			public void run() {
				while (user.equals(currentUser)) {
					final List<EMMessage> arrived = EMTransport.fetch(user);
					if (!arrived.isEmpty()) {
						onMain(new Runnable() {
							@Override
							public void run() {
								for (EMMessage message : arrived) {
									arrive(message);
								}
							}
						});
					}
					try {
						// real time (Robolectric's SystemClock.sleep only moves its clock)
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private void arrive(EMMessage message) {
		if (!message.to.equals(currentUser)) {
			return;
		}
		getConversation(message.from, false).addMessage(message, true);
		Context context = EMChat.getInstance().context;
		if (context != null) {
			context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction()).setPackage(context.getPackageName())
					.putExtra("from", message.from).putExtra("msgid", message.msgId), null);
		}
	}

	private static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
