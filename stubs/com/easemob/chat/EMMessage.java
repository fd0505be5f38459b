// Stand-in for the EaseMob chat SDK 2.x message (com.easemob.chat.EMMessage): a text message
// kept in memory by the stand-in EMChatManager.
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One chat message: id, sender, receiver (a user or a group), chat type, direction and text.
 */
public class EMMessage {

    public enum ChatType {
        Chat, GroupChat
    }

    /** SEND: written on this device; RECEIVE: arrived from the other side. */
    public enum Direct {
        SEND, RECEIVE
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final String msgId;
    private final String from;
    private final String to;
    private final ChatType chatType;
    private final Direct direct;
    private final TextMessageBody body;

    EMMessage(String from, String to, ChatType chatType, Direct direct, String text) {
        this.msgId = String.valueOf(NEXT_ID.incrementAndGet());
        this.from = from;
        this.to = to;
        this.chatType = chatType;
        this.direct = direct;
        this.body = new TextMessageBody(text);
    }

    /**
     * A text message from the logged-in user to a user, to be passed to
     * EMChatManager.sendMessage.
     */
    public static EMMessage createTxtSendMessage(String text, String toChatUsername) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), toChatUsername,
                ChatType.Chat, Direct.SEND, text);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public Direct getDirect() {
        return direct;
    }

    public TextMessageBody getBody() {
        return body;
    }

    /**
     * The conversation this message belongs to: the other user of a one-to-one chat, or the group.
     */
    String getConversationName() {
        if (chatType == ChatType.GroupChat || direct == Direct.SEND) {
            return to;
        }
        return from;
    }
}
