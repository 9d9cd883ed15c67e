/*
 * Shows one chat conversation as "sender: text" lines and sends typed text messages to it. start()
 * passes the peer or group id, the title and the group flag as extras. onCreate builds the views
 * in code and registers a message listener, which onDestroy removes. reload() rebuilds the whole
 * list from the SDK conversation and marks every message read; it runs on resume, after each send
 * and whenever a message arrives.
 */
package com.quaralia.easeim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信单聊/群聊(模式2):消息列表与文本发送
 */
public class EaseChatActivity extends Activity {
    String userId;
    boolean isGroup;
    /**
     * Backing list shared with the adapter; reload clears and refills it in place, so the adapter
     * keeps seeing the same list.
     */
    final List<String> lines = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    ListView listView;
    /**
     * Posts to the UI thread before touching any views; the incoming messages are ignored and the
     * current conversation is reloaded whole, whichever conversation they belong to.
     */
    final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    };

    public static void start(Activity activity, String userId, String title, boolean isGroup) {
        Intent intent = new Intent(activity, EaseChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("title", title);
        intent.putExtra("isGroup", isGroup);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        root.addView(title);
        listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        // Zero height with weight 1 lets the list take all the space left above the input row.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bottom = new LinearLayout(this);
        final EditText input = new EditText(this);
        bottom.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Input is trimmed, and blank or whitespace-only text sends nothing.
                if (text.length() > 0) {
                    EMMessage message = EMMessage.createTxtSendMessage(text, userId);
                    // Group messages carry the GroupChat type, matching the conversation type that
                    // reload() opens for the same id.
                    if (isGroup) {
                        message.setChatType(EMMessage.ChatType.GroupChat);
                    }
                    EMClient.getInstance().chatManager().sendMessage(message);
                    input.setText("");
                    reload();
                }
            }
        });
        bottom.addView(send);
        root.addView(bottom);
        setContentView(root);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    final void reload() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId,
                isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        // Every message is marked read on each reload, which lowers the unread total that
        // EaseIMAction shows on the tab badge.
        conversation.markAllMessagesAsRead();
        lines.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            lines.add(message.getFrom() + ": " + EaseIMAction.textOf(message));
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the last line so the newest message is visible.
        listView.setSelection(lines.size() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }
}
