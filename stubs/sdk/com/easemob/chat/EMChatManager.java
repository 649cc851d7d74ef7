/* Stand-in for the EaseMob IM SDK (not served): one signed-in user, conversations by peer name kept in the user's EMStore, messages through EMTransport, an ordered broadcast per arrival. */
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
	/** The server session of the signed-in user: its messages are fetched while it stays the current one. */
	private volatile String session;
	private EMStore store;
	/** The user's contacts as the server listed them at login. */
	List<String> contacts = new ArrayList<String>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				final String loginSession = EMTransport.login(userName, password);
				final List<String> userContacts = loginSession == null ? null : EMTransport.contacts(loginSession);
				onMain(new Runnable() {
					@Override
					public void run() {
						if (loginSession == null) {
							callback.onError(-1, "invalid user name or password");
							return;
						}
						preferences().edit().putString("user", userName).putString("password", password).commit();
						open(userName);
						contacts = userContacts;
						receive(loginSession);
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
		session = null;
		conversations.clear();
		preferences().edit().clear().commit();
	}

	/** At the app's start the user who logged in before is signed in again, as the SDK keeps its login. */
	void restore() {
		session = null;
		currentUser = null;
		conversations.clear();
		final String user = preferences().getString("user", null);
		final String password = preferences().getString("password", null);
		if (user == null) {
			return;
		}
		open(user);
		new Thread() {
			@Override
			public void run() {
				final String loginSession = EMTransport.login(user, password);
				onMain(new Runnable() {
					@Override
					public void run() {
						if (loginSession != null && user.equals(currentUser)) {
							receive(loginSession);
						}
					}
				});
			}
		}.start();
	}

	/** Makes the user the current one, with the conversations kept on the device. */
	private void open(String user) {
		currentUser = user;
		if (store != null) {
			store.close();
		}
		store = new EMStore(EMChat.getInstance().context, user);
		loadAllConversations();
	}

	private static SharedPreferences preferences() {
		return EMChat.getInstance().context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * In this stub listeners hear only onConnected, and only after login() (not after restore),
	 * never onDisconnected, unlike the SDK, which also reports lost connections.
	 */
	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/** Loads the current user's conversations from the device. */
	public void loadAllConversations() {
		conversations.clear();
		for (String peer : store.peers()) {
			conversations.put(peer, new EMConversation(peer, store));
		}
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
			conversation = new EMConversation(username, store);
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
		final EMConversation conversation = getConversation(message.to, false);
		conversation.addMessage(message, false);
		final String sendingSession = session;
		new Thread() {
			@Override
			public void run() {
				final boolean success = sendingSession != null && EMTransport.send(sendingSession, message);
				onMain(new Runnable() {
					@Override
					public void run() {
						message.status = success ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
						conversation.update(message);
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

	/** Fetches the user's new messages every second while the session stays the current one. */
	private void receive(final String loginSession) {
		session = loginSession;
		Thread poller = new Thread() {
			@Override
			public void run() {
				// New messages arrive only through this one-second fetch, so they can show up to a
				// second late, whereas the SDK receives them pushed over its open connection.
				while (loginSession == session) {
					final List<EMMessage> arrived = EMTransport.fetch(loginSession);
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
		context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction()).setPackage(context.getPackageName())
				.putExtra("from", message.from).putExtra("msgid", message.msgId), null);
	}

	private static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
