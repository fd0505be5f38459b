/*
 * Shows one chat conversation and sends typed text to the other user through the chat SDK.
 * onCreate reads the extras, binds the list to the SDK conversation and registers an
 * ordered-broadcast receiver for new messages, and only then lets the SDK announce messages. The
 * static activityInstance and the receiver's priority are shared with the homepage, which is how a
 * message reaches either this screen or a notification. Every change to the list goes through
 * refreshMessages, which rereads the whole conversation and marks it read. onDestroy unregisters
 * the receiver and releases activityInstance only if it still points here.
 */
package com.mirotra.android.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.mirotra.android.core.img.recycling.view.AutoAttachRecyclingImageView;
import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.ui.utils.TitleBarUtils;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat with the user named by the "userId" extra. "headimg" is that user's avatar URL
 * and "titleName" the title (the user id when absent). The list shows the conversation kept by the
 * chat SDK; the send button sends the typed text to that user.
 */
public class ChatActivity extends BaseActivity {

    /**
     * The open chat screen, or null. HomepageActivity lets a new message through to it, instead of
     * raising a notification, when the message belongs to its conversation.
     */
    public static ChatActivity activityInstance;

    /** Below HomepageActivity's 3, so the homepage sees a new message first. */
    private static final int RECEIVER_PRIORITY = 2;

    private ListView mMessageList;
    private EditText mInputEdit;

    /**
     * Non-empty once onCreate gets past its check; the receiver compares every incoming sender
     * against it.
     */
    private String toChatUsername;
    private String headImg;
    /**
     * Stays null when onCreate finishes early for a missing user, which is why onResume checks it.
     */
    private EMConversation mConversation;
    private MessageAdapter mAdapter;
    /**
     * Null when onCreate finishes early, so onDestroy has nothing to unregister.
     */
    private NewMessageBroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_chat);
        // Must follow setContentView, after the feature was requested; the custom title layout is
        // what TitleBarUtils fills in.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);

        toChatUsername = getIntent().getStringExtra("userId");
        headImg = getIntent().getStringExtra("headimg");
        String titleName = getIntent().getStringExtra("titleName");
        // The callers pass a null userId when the server reply lacks the chat account.
        if (TextUtils.isEmpty(toChatUsername)) {
            Methods.showThemeToast(this, getString(R.string.chat_no_user), false);
            finish();
            return;
        }
        // Set only after the user check, so a screen that finished early is never the one the
        // homepage forwards messages to.
        activityInstance = this;

        TitleBarUtils.initBackTitle(this, TextUtils.isEmpty(titleName) ? toChatUsername : titleName);

        // The SDK's conversation for this user; the adapter reads its messages rather than keeping
        // a list of its own.
        mConversation = EMChatManager.getInstance().getConversation(toChatUsername);
        mAdapter = new MessageAdapter();
        mMessageList = (ListView) findViewById(R.id.chat_message_list);
        mMessageList.setAdapter(mAdapter);
        mInputEdit = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        mReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        // The new-message broadcast is ordered, so receivers run from high to low priority and
        // abortBroadcast here stops any lower one.
        intentFilter.setPriority(RECEIVER_PRIORITY);
        // From Android 13 a receiver registered at runtime can be marked not exported, so only
        // this app and the system can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
        // The receiver is in place, so the chat SDK may announce new messages now (the homepage
        // does this only for a user who was logged in when it opened).
        EMChat.getInstance().setAppInited();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mConversation != null) {
            refreshMessages();
        }
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // A newer chat screen may already have replaced the reference; clearing it here would make
        // the homepage stop forwarding to that screen.
        if (activityInstance == this) {
            activityInstance = null;
        }
        super.onDestroy();
    }

    /** The chat name of the other user. */
    public String getToChatUsername() {
        return toChatUsername;
    }

    /** Sends the typed text; blank text is not sent. The text stays in the box when sending fails. */
    private void sendText() {
        String text = mInputEdit.getText().toString();
        // The trimmed text decides whether to send, but the untrimmed text is what gets sent, so
        // inner and outer spaces are kept.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The callback may come from an SDK thread, so the views are only touched after
                // posting to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mInputEdit.setText("");
                        // Rereads the conversation so the message just sent shows up at the bottom
                        // of the list.
                        refreshMessages();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                Methods.showThemeToast(ChatActivity.this, getString(R.string.chat_send_failed), false);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /** Shows the whole conversation, newest at the bottom, and marks it read. */
    private void refreshMessages() {
        // Reset before the messages are shown, so the unread count covers only messages that
        // arrive after this point.
        mConversation.resetUnreadMsgCount();
        mAdapter.setMessages(mConversation.getAllMessages());
        // Jumps to the last row, the newest message; with 5 messages this selects position 4.
        mMessageList.setSelection(mAdapter.getCount() - 1);
    }

    /** 新消息广播接收者: messages of this conversation are shown here and go no further. */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            // toChatUsername cannot be null here because the receiver is registered only after the
            // empty check; a null sender gives false.
            if (toChatUsername.equals(from)) {
                // Ends the ordered broadcast here, so receivers of lower priority neither see nor
                // notify this message.
                abortBroadcast();
                refreshMessages();
            } else {
                // Reaches here only when the homepage has no receiver registered (it aborts other
                // conversations' messages itself), so the notification is raised here.
                EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
            }
        }
    }

    /**
     * Shows each message either as a sent row or as a received row, using a separate layout for
     * each direction.
     */
    private class MessageAdapter extends BaseAdapter {
        private static final int TYPE_SENT = 0;
        private static final int TYPE_RECEIVED = 1;

        private List<EMMessage> mMessages = new ArrayList<EMMessage>();

        void setMessages(List<EMMessage> messages) {
            // The adapter keeps the list it is given and does not copy it, so it shows whatever
            // that list holds when the views are next drawn.
            mMessages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types, ListView only hands back a recycled row of the same direction,
            // so a sent row never gets the avatar layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Every direction other than SEND is treated as received.
            return getItem(position).getDirect() == EMMessage.Direct.SEND ? TYPE_SENT : TYPE_RECEIVED;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A recycled row is only given new text here; its layout and avatar come from when it
            // was first inflated.
            if (convertView == null) {
                if (type == TYPE_SENT) {
                    convertView = LayoutInflater.from(ChatActivity.this).inflate(
                            R.layout.activity_chat_item_sent, parent, false);
                } else {
                    convertView = LayoutInflater.from(ChatActivity.this).inflate(
                            R.layout.activity_chat_item_received, parent, false);
                    // The avatar is the same on every received row, so it is loaded once per row view.
                    if (!TextUtils.isEmpty(headImg)) {
                        ((AutoAttachRecyclingImageView) convertView.findViewById(R.id.chat_item_avatar))
                                .loadImage(headImg);
                    }
                }
            }
            TextView textView = (TextView) convertView.findViewById(R.id.chat_item_text);
            // Assumes a text body; the row shows that body's message text.
            textView.setText(getItem(position).getBody().getMessage());
            return convertView;
        }
    }
}
