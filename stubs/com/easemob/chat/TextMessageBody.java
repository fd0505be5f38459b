// Stand-in for the EaseMob chat SDK 2.x text body of a message (com.easemob.chat.TextMessageBody).
package com.easemob.chat;

/**
 * The text of a chat message.
 */
public class TextMessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
