/*
 * Stand-in of the EaseMob chat SDK for the build here (the SDK is not served): login and logout,
 * the conversations with their messages and unread counts, and sending text messages. Messages
 * pass through the app's stand-in server (the relay) at com.wellaren.utils.Constants.SERVER:
 *
 *   POST /chat.php  op=send, from, to, text, time   (form fields; time in ms since 1970)
 *        -> {"code":1}  the message is queued for user "to";  {"code":0} when a field is missing
 *   GET  /chat.php?op=poll&user=U&client=C
 *        -> {"code":1, "conflict":0|1, "messages":[{"from":..,"to":U,"text":..,"time":..}, ...]}
 *        The server remembers the clients that have polled for U. A client it has not seen before
 *        is a new login and becomes U's current client. The current client gets U's queued
 *        messages (oldest first; the queue is then emptied) and conflict 0. Any other client of U
 *        gets conflict 1 and no messages: the account has logged in elsewhere.
 *
 * Each login makes a new client id and polls once (failure: the login fails). A logged-in client
 * then polls every 500 ms on a background thread. New messages go into the conversations on the
 * main thread, after which the broadcast getNewMessageBroadcastAction() is sent; on conflict 1 the
 * polling stops and the connection listeners get onDisconnected(EMError.CONNECTION_CONFLICT).
 * Callbacks and listeners run on the main thread. Everything is kept in memory.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.wellaren.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
	private static final long POLL_INTERVAL = 500;
	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private Context appContext;
	private Handler mainHandler;
	/** the logged-in user, or null */
	private volatile String currentUser;
	/** this login's client id; a new one per login, so a stale poller can tell it is stale */
	private volatile String clientId;

	public static EMChatManager getInstance() {
		return instance;
	}

	void init(Context context) {
		appContext = context;
		mainHandler = new Handler(Looper.getMainLooper());
		connectionListeners.clear();
		logout();
	}

	public boolean isLoggedIn() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Logs in as username (the relay keeps no passwords) and starts receiving messages. */
	public void login(final String username, String password, final EMCallBack callback) {
		final String client = UUID.randomUUID().toString();
		new Thread() {
			@Override
			public void run() {
				final JSONObject answer = poll(username, client);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (answer == null) {
							callback.onError(EMError.UNABLE_CONNECT_TO_SERVER, "login failed");
							return;
						}
						currentUser = username;
						clientId = client;
						startPolling(username, client);
						callback.onSuccess();
						for (EMConnectionListener listener : connectionListeners) {
							listener.onConnected();
						}
						deliver(username, client, answer);
					}
				});
			}
		}.start();
	}

	/** Stops receiving and forgets the conversations. */
	public void logout() {
		currentUser = null;
		clientId = null;
		conversations.clear();
	}

	/** The conversations are kept in memory, so they are always loaded. */
	public void loadAllConversations() {
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** the conversation with username, made empty when there is none yet */
	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation(username);
				conversations.put(username, conversation);
			}
			return conversation;
		}
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** Sends a text message through the relay; its status becomes SUCCESS or FAIL. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		message.status = EMMessage.Status.INPROGRESS;
		new Thread() {
			@Override
			public void run() {
				boolean sent = false;
				if (message.getFrom() != null && message.getBody() instanceof TextMessageBody) {
					String text = ((TextMessageBody) message.getBody()).getMessage();
					String body = "op=send&from=" + encode(message.getFrom()) + "&to=" + encode(message.getTo())
							+ "&text=" + encode(text) + "&time=" + message.getMsgTime();
					try {
						sent = new JSONObject(request("POST", "", body)).optInt("code") == 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final boolean ok = sent;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						message.status = ok ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
						if (ok) {
							callback.onSuccess();
						} else {
							callback.onError(EMError.UNABLE_CONNECT_TO_SERVER, "send failed");
						}
					}
				});
			}
		}.start();
	}

	private void startPolling(final String user, final String client) {
		Thread poller = new Thread() {
			@Override
			public void run() {
				while (client.equals(clientId)) {
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
					final JSONObject answer = client.equals(clientId) ? poll(user, client) : null;
					if (answer != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								deliver(user, client, answer);
							}
						});
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	/** One poll of the relay; null when it could not be read. */
	private static JSONObject poll(String user, String client) {
		try {
			JSONObject answer = new JSONObject(request("GET", "?op=poll&user=" + encode(user) + "&client=" + encode(client), null));
			return answer.optInt("code") == 1 ? answer : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** On the main thread: adds a poll's messages to the conversations, or reports the conflict. */
	private void deliver(String user, String client, JSONObject answer) {
		if (!client.equals(clientId)) {
			return;
		}
		JSONArray messages = answer.optJSONArray("messages");
		if (messages != null && messages.length() > 0) {
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.optJSONObject(i);
				String from = m.optString("from");
				getConversation(from).addMessage(EMMessage.createReceived(from, user,
						m.optString("text"), m.optLong("time", System.currentTimeMillis())));
			}
			appContext.sendBroadcast(new Intent(NEW_MESSAGE_ACTION).setPackage(appContext.getPackageName()));
		}
		if (answer.optInt("conflict") == 1) {
			clientId = null;
			for (EMConnectionListener listener : connectionListeners) {
				listener.onDisconnected(EMError.CONNECTION_CONFLICT);
			}
		}
	}

	private static String request(String method, String query, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.SERVER + "/chat.php" + query).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		try {
			if (connection.getResponseCode() != 200) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
