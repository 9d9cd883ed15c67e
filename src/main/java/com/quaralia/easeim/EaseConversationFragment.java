/*
 * Lists every chat conversation the SDK knows of. Each row shows the conversation id with its
 * unread count and the text of its last message. The list is refilled from the SDK in onResume, so
 * the counts update on returning from a chat. Tapping a row opens EaseChatActivity with the
 * conversation id as both id and title, and with the group flag taken from the conversation type.
 */
package com.quaralia.easeim;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信会话列表(模式2的聊天页签)
 */
public class EaseConversationFragment extends Fragment {
    final List<EMConversation> conversations = new ArrayList<EMConversation>();
    ArrayAdapter<EMConversation> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Uses the system's two-line row; getView below overwrites the text that the base class
        // puts into text1.
        adapter = new ArrayAdapter<EMConversation>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                EMConversation c = getItem(position);
                int unread = c.getUnreadMsgCount();
                ((TextView) view.findViewById(android.R.id.text1)).setText(c.conversationId() + (unread > 0 ? " (" + unread + ")" : ""));
                ((TextView) view.findViewById(android.R.id.text2)).setText(c.getLastMessage() == null ? "" : EaseIMAction.textOf(c.getLastMessage()));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation c = conversations.get(position);
                EaseChatActivity.start(getActivity(), c.conversationId(), c.conversationId(), c.getType() == EMConversation.EMConversationType.GroupChat);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        conversations.clear();
        // Rows follow the iteration order of the map's values; no sorting is applied.
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        adapter.notifyDataSetChanged();
    }
}
