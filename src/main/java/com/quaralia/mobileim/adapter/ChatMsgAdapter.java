/*
 * Renders a chat message list with one recycled row view per IMChatMsgModel. The content's bracket
 * tags decide whether a row shows text, an image, a file or a voice clip, and the row is mirrored
 * for the user's own messages. A tap opens or downloads an attachment, or plays voice through one
 * shared MediaPlayer; a tap on the status label resends or redownloads; a long press offers
 * deletion. Resend and delete write to ChatDataStore and then post the message to the Handler with
 * what 2 or 1, so both need the Activity constructor. updateSendState, updateProgress and
 * updateFileState repaint a visible row's status label while transfers run.
 */
package com.quaralia.mobileim.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.frame.R;
import com.quaralia.frame.core.sort.FileOpener;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileim.action.MessageMarkers.Tags;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 聊天消息列表:自己的消息在右侧;文本、图片、文件、语音;发送失败可重发,长按删除
 */
public class ChatMsgAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is kept by reference, so callers change it and then call notifyDataChanged.
     */
    private final List<IMChatMsgModel> list;
    /**
     * A message counts as "mine" when sender_userid equals this value; a null value makes every
     * message count as someone else's.
     */
    private final String mySeqId;
    /**
     * Receives what 1 (delete) and what 2 (resend) with the message as obj; when this is null,
     * both actions do nothing.
     */
    private final Handler handler;
    final View navRoot;
    /**
     * At most one player exists, because openMessage releases the previous one before it creates
     * another.
     */
    private MediaPlayer player;

    public ChatMsgAdapter(Activity activity, List<IMChatMsgModel> list, String mySeqId, Handler handler, View navRoot) {
        this.context = activity;
        this.list = list;
        this.mySeqId = mySeqId;
        this.handler = handler;
        this.navRoot = navRoot;
    }

    /**
     * Leaves handler null, so long-press delete and resend of own messages do nothing, while a
     * failed download of a received file can still be retried.
     */
    public ChatMsgAdapter(Context context, List<IMChatMsgModel> list, String mySeqId) {
        this.context = context;
        this.list = list;
        this.mySeqId = mySeqId;
        this.handler = null;
        this.navRoot = null;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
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
        // Rows are recycled, so every view property and listener below is set again for each
        // position, not only when the row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_item, null);
        }
        final IMChatMsgModel m = list.get(position);
        boolean mine = mySeqId != null && mySeqId.equals(m.sender_userid);
        TextView time = (TextView) convertView.findViewById(R.id.tv_time);
        String prev = position > 0 ? list.get(position - 1).sendtime : "";
        time.setText(m.sendtime);
        // Hides the time when this send time and the previous one match in their first 16
        // characters. If either is null or shorter than 16 characters, the time is shown; the
        // first row compares against "", so it always shows its time.
        time.setVisibility(m.sendtime != null && prev != null && m.sendtime.length() >= 16 && prev.length() >= 16
                && m.sendtime.substring(0, 16).equals(prev.substring(0, 16)) ? View.GONE : View.VISIBLE);
        LinearLayout row = (LinearLayout) convertView.findViewById(R.id.ll_row);
        // RTL direction reverses the row's child order, which puts the avatar and bubble of own
        // messages on the right without a second layout.
        row.setLayoutDirection(mine ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        row.setGravity(Gravity.START | Gravity.TOP);
        ((ImageView) convertView.findViewById(R.id.iv_head)).setImageResource(R.drawable.img_man_head_bg);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(ChatDataStore.getDisplayName(m.sender_userid, "0"));
        // Sender names appear only on others' messages, and only in chats whose chattype is not
        // "0".
        name.setVisibility(!mine && !"0".equals(m.chattype) ? View.VISIBLE : View.GONE);
        TextView content = (TextView) convertView.findViewById(R.id.tv_content);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
        content.setBackgroundResource(mine ? R.drawable.im_bubble_right : R.drawable.im_bubble_left);
        // The content must both start and end with the image tags; voice and file bodies go to the
        // other branch.
        if (m.content.startsWith(Tags.IMAGE_START) && m.content.endsWith(Tags.IMAGE_END)) {
            content.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            File file = new File(FileTransferHelper.getLocalPath(m));
            // Until the file exists locally, a placeholder is shown. updateFileState redraws the
            // list once an image reaches state "3".
            if (file.exists()) {
                ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), image);
            } else {
                image.setImageResource(R.drawable.img_im_image);
            }
        } else {
            image.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            if (m.content.startsWith(Tags.VOICE_START)) {
                // Voice rows show only the duration, so 5 becomes 5''.
                content.setText(m.duration + "''");
            } else if (m.content.startsWith(Tags.FILE_START)) {
                String path = FileTransferHelper.getLocalPath(m);
                // Shows the text after the last "/" of the local path, or the whole path if there
                // is no "/". A readable size follows when filesize is non-empty, e.g. "a.pdf
                // (2K)".
                content.setText(path.substring(path.lastIndexOf("/") + 1) + (TextUtils.isEmpty(m.filesize) ? "" : " (" + sizeText(m.filesize) + ")"));
            } else {
                content.setText(m.content);
            }
        }
        // Listeners are recreated on each bind so that they capture this position's message, not
        // the message of a recycled row.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessage(m);
            }
        };
        content.setOnClickListener(open);
        image.setOnClickListener(open);
        View.OnLongClickListener delete = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                confirmDelete(m);
                return true;
            }
        };
        content.setOnLongClickListener(delete);
        image.setOnLongClickListener(delete);
        TextView state = (TextView) convertView.findViewById(R.id.tv_state);
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry(m);
            }
        });
        // Others' messages pass "" so that their label is hidden. A received file in state "2" or
        // "4" then overwrites that label, so this order must stay.
        updateSendState(convertView, mine ? m.issend : "");
        if (!mine && ("2".equals(m.filestate) || "4".equals(m.filestate))) {
            updateFileState(convertView, m);
        }
        return convertView;
    }

    /**
     * Converts a byte count string using integer division: 500 gives "500B", 1536 gives "1K" and
     * 2097152 gives "2M". Non-numeric input is returned unchanged.
     */
    static String sizeText(String size) {
        try {
            long n = Long.parseLong(size);
            return n >= 1024 * 1024 ? (n / (1024 * 1024)) + "M" : (n >= 1024 ? (n / 1024) + "K" : n + "B");
        } catch (NumberFormatException e) {
            return size;
        }
    }

    /**
     * 发送状态:"0"未发出、"2"上传失败时显示重发标记
     */
    public void updateSendState(View row, String issend) {
        if (row == null) {
            return;
        }
        TextView state = (TextView) row.findViewById(R.id.tv_state);
        // Only "0" and "2" count as failed and show the tappable "!". Any other value, including
        // "" and null, hides the label and clears its background; a null row is ignored.
        boolean failed = "0".equals(issend) || "2".equals(issend);
        state.setText(failed ? "!" : "");
        if (failed) {
            state.setBackgroundResource(R.drawable.im_state_failed);
        } else {
            state.setBackground(null);
        }
        state.setVisibility(failed ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the percentage, such as "40%", and hides the label at exactly "100". The row must not
     * be null here.
     */
    public void updateProgress(View row, String percent) {
        TextView state = (TextView) row.findViewById(R.id.tv_state);
        state.setBackground(null);
        state.setVisibility("100".equals(percent) ? View.GONE : View.VISIBLE);
        state.setText(percent + "%");
    }

    /**
     * 接收文件状态:"4"下载中 "3"完成 "2"失败(点击重新下载)
     */
    public void updateFileState(View row, IMChatMsgModel model) {
        TextView state = (TextView) row.findViewById(R.id.tv_state);
        // State "4" shows "...", state "2" shows a failed "!", and any other state hides the
        // label.
        if ("4".equals(model.filestate)) {
            state.setVisibility(View.VISIBLE);
            state.setBackground(null);
            state.setText("...");
        } else if ("2".equals(model.filestate)) {
            state.setVisibility(View.VISIBLE);
            state.setBackgroundResource(R.drawable.im_state_failed);
            state.setText("!");
        } else {
            state.setVisibility(View.GONE);
        }
        // A finished image download redraws the list so that getView loads the file that now
        // exists. getView calls this method only for states "2" and "4", so the redraw is never
        // triggered from inside getView.
        if (model.content.startsWith(Tags.IMAGE_START) && "3".equals(model.filestate)) {
            notifyDataSetChanged();
        }
    }

    final void retry(IMChatMsgModel m) {
        // Own messages are resent. Anyone else's message is only redownloaded, and only when its
        // file state is "2".
        if (mySeqId != null && mySeqId.equals(m.sender_userid)) {
            // Only failed sends ("0" or "2") are retried. The stored state becomes "1" before the
            // message is posted with what 2.
            if (handler != null && ("0".equals(m.issend) || "2".equals(m.issend))) {
                // 重发失败时发送方法会再写回失败状态
                ChatDataStore.updateSendState("1", m.msgid);
                handler.sendMessage(handler.obtainMessage(2, m));
            }
        } else if ("2".equals(m.filestate)) {
            FileTransferHelper.downloadFile(m, context);
        }
    }

    final void confirmDelete(final IMChatMsgModel m) {
        if (handler == null) {
            return;
        }
        // Shows a one-item menu; choosing it deletes the stored row by rowid and then posts the
        // message with what 1.
        new AlertDialog.Builder(context).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChatDataStore.deleteMessage(m.rowid);
                handler.sendMessage(handler.obtainMessage(1, m));
            }
        }).show();
    }

    /**
     * 点击消息:语音播放,文件/图片打开,未下载的开始下载
     */
    final void openMessage(IMChatMsgModel m) {
        // Only image messages, or content that FileTransferHelper.getMsgType classifies as "1",
        // respond to taps; plain text returns here.
        if (!m.content.startsWith(Tags.IMAGE_START) && !"1".equals(FileTransferHelper.getMsgType(m.content))) {
            return;
        }
        File file = new File(FileTransferHelper.getLocalPath(m));
        if (!file.exists()) {
            // When the local file is missing, a download starts if the helper reports one is
            // needed or an earlier one failed; the tap never opens anything in that case.
            if (FileTransferHelper.needDownload(m) || "2".equals(m.filestate)) {
                FileTransferHelper.downloadFile(m, context);
            }
            return;
        }
        if (m.content.startsWith(Tags.VOICE_START)) {
            // Stops any earlier clip first, so only one voice message plays at a time.
            release();
            player = new MediaPlayer();
            try {
                player.setDataSource(file.getAbsolutePath());
                // prepare() blocks the calling thread. An IOException is only printed, which
                // leaves the player created but not started.
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setDataAndType(FileOpener.contentUri(context, file), m.content.startsWith(Tags.IMAGE_START) ? "image/*" : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            // If the URI cannot be built or no activity handles the intent, the file path is shown
            // instead.
            Toast.makeText(context, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止播放
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
