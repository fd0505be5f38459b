// Stand-in for the EaseMob chat SDK 2.x conversation (com.easemob.chat.EMConversation): the
// messages exchanged with one user, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages with one user (or group) in arrival order, and how many received ones are unread.
 */
public class EMConversation {

    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation() {
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    /** Marks every message of this conversation as read. */
    public synchronized void resetUnreadMsgCount() {
        unreadMsgCount = 0;
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
        if (message.getDirect() == EMMessage.Direct.RECEIVE) {
            unreadMsgCount++;
        }
    }
}
