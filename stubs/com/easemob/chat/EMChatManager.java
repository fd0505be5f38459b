// Stand-in for the EaseMob chat SDK 2.x chat manager (com.easemob.chat.EMChatManager).
// Login, conversations, messages and unread counts live in memory; a received message is announced
// with the new-message ordered broadcast (extras "msgid" and "from"), as the app's receivers expect.
// receiveMessage(from, text) stands in for the other side (a photographer) sending a message.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.MessageQueue;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat of the logged-in user. Callbacks run synchronously on the calling thread.
 */
public class EMChatManager {

    /** Error code passed to EMCallBack.onError when sending without a logged-in user. */
    private static final int ERROR_NOT_LOGIN = -1001;

    private static final String PREFS = "easemob_chat";
    private static final String KEY_CURRENT_USER = "current_user";

    private static final EMChatManager INSTANCE = new EMChatManager();

    private Context appContext;
    private String currentUser;
    private EMChatOptions chatOptions = new EMChatOptions();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
    private final List<EMMessage> pendingBroadcasts = new ArrayList<EMMessage>();
    private EMMessage lastReceived;
    private boolean broadcasting;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** A new process: nothing in memory, the last logged-in user logged in again. */
    synchronized void onInit(Context context) {
        appContext = context;
        chatOptions = new EMChatOptions();
        // A new process starts with no conversations or messages here, unlike the EaseMob SDK,
        // which keeps them in its local database across restarts.
        clearChats();
        broadcasting = false;
        currentUser = prefs().getString(KEY_CURRENT_USER, null);
    }

    private void clearChats() {
        conversations.clear();
        messages.clear();
        pendingBroadcasts.clear();
        lastReceived = null;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Logs in as user; the password is not checked. Messages that arrived while nobody was logged
     * in are kept, while switching to another user starts with no conversations.
     */
    public void login(String user, String password, EMCallBack callback) {
        synchronized (this) {
            if (currentUser != null && !user.equals(currentUser)) {
                clearChats();
            }
            currentUser = user;
            prefs().edit().putString(KEY_CURRENT_USER, user).apply();
        }
        // Login always succeeds here; the EaseMob SDK checks the user and password with its chat
        // server and can report a failure through onError.
        callback.onSuccess();
        flushPendingBroadcasts();
    }

    /** The logged-in user's chat name, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Action of the ordered broadcast announcing a received message. */
    public synchronized String getNewMessageBroadcastAction() {
        return appContext.getPackageName() + ".easemob.newmsg";
    }

    public synchronized EMChatOptions getChatOptions() {
        return chatOptions;
    }

    /** Received messages not yet read, over all conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** The stored message with this id, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        return messages.get(msgId);
    }

    /** The conversation with a user, created empty when there is none yet. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * Sends a message made by EMMessage.createTxtSendMessage: it is added to its conversation and
     * the callback told. Without a logged-in user the callback gets an error and nothing is kept.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        boolean sent;
        synchronized (this) {
            sent = currentUser != null;
            if (sent) {
                // The message is only kept in this process's memory, so no other user ever gets
                // it, unlike the EaseMob SDK, which delivers it through its chat server.
                store(message);
            }
        }
        if (sent) {
            callback.onSuccess();
        } else {
            callback.onError(ERROR_NOT_LOGIN, "not logged in");
        }
    }

    /**
     * Stands in for the other side: a one-to-one text message from user "from" to the logged-in
     * user arrives. It is stored (unread) and announced with the new-message ordered broadcast
     * once a user is logged in and the app has called EMChat.setAppInited.
     */
    public void receiveMessage(String from, String text) {
        synchronized (this) {
            EMMessage message = new EMMessage(from, currentUser, EMMessage.ChatType.Chat,
                    EMMessage.Direct.RECEIVE, text);
            store(message);
            lastReceived = message;
            pendingBroadcasts.add(message);
        }
        flushPendingBroadcasts();
    }

    private void store(EMMessage message) {
        messages.put(message.getMsgId(), message);
        getConversation(message.getConversationName()).addMessage(message);
    }

    /**
     * Sends the held-back new-message broadcasts when a user is logged in and the app is ready,
     * one at a time: the next goes out once the main thread is idle again, that is when the
     * receivers of the previous one have run.
     */
    void flushPendingBroadcasts() {
        Context context;
        Intent intent;
        synchronized (this) {
            context = appContext;
            if (currentUser == null || !EMChat.getInstance().isAppInited()
                    || pendingBroadcasts.isEmpty() || broadcasting) {
                return;
            }
            EMMessage message = pendingBroadcasts.remove(0);
            intent = new Intent(getNewMessageBroadcastAction());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("from", message.getFrom());
            broadcasting = true;
        }
        context.sendOrderedBroadcast(intent, null);
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                synchronized (EMChatManager.this) {
                    broadcasting = false;
                }
                flushPendingBroadcasts();
                return false;
            }
        });
    }

    synchronized EMMessage getLastReceivedMessage() {
        return lastReceived;
    }

    /** How many users have unread messages. */
    synchronized int getUnreadSendersCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getUnreadMsgCount() > 0) {
                count++;
            }
        }
        return count;
    }
}
