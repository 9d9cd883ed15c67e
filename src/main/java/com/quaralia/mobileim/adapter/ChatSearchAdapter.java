/*
 * Renders rows for either recent conversations or message search hits from a list of message
 * models. getView reuses the row view, works out the conversation id from the current user's
 * sequence id, and fills the icon, shortened content and time. In conversation mode it reads the
 * display name and unread count from ChatDataStore for each row; otherwise it shows the sender's
 * user name and hides the badge. displayText is static, so other screens can shorten tagged
 * content the same way.
 */
package com.quaralia.mobileim.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileim.action.MessageMarkers;
import com.quaralia.mobileim.data.UserSession;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMChatMsgModel;

import java.util.List;

/**
 * 最近会话(conversationMode)或聊天记录搜索结果
 */
public class ChatSearchAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<IMChatMsgModel> list;
    private final boolean conversationMode;

    public ChatSearchAdapter(Activity activity, List<IMChatMsgModel> list, boolean conversationMode) {
        this.activity = activity;
        this.list = list;
        this.conversationMode = conversationMode;
    }

    public Activity getAttachedActivity() {
        return activity;
    }

    /**
     * 列表中显示的消息内容:带标签的显示文件名
     */
    public static String displayText(String content) {
        // Requires a '[' after the first ']' so both substring ranges below are valid; content
        // must not be null. Trace: for content made of a start tag ending at the first ']', then
        // "dir/sub/name.png", then a closing part beginning at the last '[', inner is
        // "dir/sub/name.png" and the result is the tag followed by "name.png".
        if (content.startsWith("[") && content.lastIndexOf("[") > content.indexOf("]")
                && (content.startsWith(MessageMarkers.Tags.IMAGE_START) || content.startsWith(MessageMarkers.Tags.FILE_START)
                || content.startsWith(MessageMarkers.Tags.VOICE_START) || content.startsWith(MessageMarkers.Tags.OBJECT_START))) {
            String inner = content.substring(content.indexOf("]") + 1, content.lastIndexOf("["));
            return content.substring(0, content.indexOf("]") + 1) + inner.substring(inner.lastIndexOf("/") + 1);
        }
        return content;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each call, including the badge
        // visibility in both branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.im_chat_search_item, null);
        }
        IMChatMsgModel m = list.get(position);
        String me = UserSession.getSequenceId();
        String chatId = "0".equals(m.chattype) && !me.equals(m.sender_userid) ? m.sender_userid : m.receiver_userid;
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView unread = (TextView) convertView.findViewById(R.id.tv_unread);
        icon.setImageResource("0".equals(m.chattype) ? R.drawable.img_man_head_bg : R.drawable.img_im_group);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(displayText(m.content));
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(m.sendtime);
        if (conversationMode) {
            name.setText(ChatDataStore.getDisplayName(chatId, m.chattype));
            int count = ChatDataStore.getUnreadCount(chatId, m.chattype);
            // Counts above 99 are capped, so 150 shows "99+"; a count of zero hides the badge on
            // the next line.
            unread.setText(count > 99 ? "99+" : "" + count);
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Search hits are named by their sender as a single user, even in group chats, so each
            // hit shows who wrote it.
            name.setText(ChatDataStore.getDisplayName(m.sender_userid, "0"));
            unread.setVisibility(View.GONE);
        }
        return convertView;
    }
}
