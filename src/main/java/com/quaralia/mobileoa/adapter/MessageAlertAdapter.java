/*
 * Lists feed messages, inflating a row per position that shows the sender, rich-text content
 * capped at five lines, the subject and a relative time. The time comes from parsing the message's
 * feedback time with the adapter's date pattern. That date is then passed to formatFeedTime, which
 * picks a coarse unit.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.utils.RichText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息公告的适配器类
 */
public class MessageAlertAdapter extends BaseAdapter {
    public Context context;
    public List<MOAMessageInfoModel> messages;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public MessageAlertAdapter(Context context, List<MOAMessageInfoModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    /**
     * Removes by equality from the backing list, which is the same list the caller passed in, and
     * then redraws.
     */
    public void removeItem(Object obj) {
        messages.remove(obj);
        this.notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        MessageViewHolder viewHolder;
        viewHolder = new MessageViewHolder();
        // A new row is inflated on each call, so nothing from a recycled view carries over.
        view = LayoutInflater.from(context).inflate(R.layout.moa_message_alert_adapter, null);
        viewHolder.userNameText = (TextView) view.findViewById(R.id.moa_message_alert_adapter_userName);
        viewHolder.contentText = (RichText) view.findViewById(R.id.moa_message_alert_adapter_feedContentTv);
        viewHolder.dateTimeText = (TextView) view.findViewById(R.id.moa_message_alert_adapter_feedDateTime);
        viewHolder.fromText = (TextView) view.findViewById(R.id.moa_message_alert_adapter_from);

        MOAMessageInfoModel model = messages.get(position);
        viewHolder.userNameText.setText(model.DisplayName);
        // If the time text does not match yyyy/MM/dd HH:mm:ss, the exception is printed and the
        // time view keeps its layout default.
        try {
            Date commentDate = dateFormat.parse(model.FeedBackTime);
            String commentStr = formatFeedTime(commentDate, model.FeedBackTime);
            viewHolder.dateTimeText.setText(commentStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.contentText.setRichText("<font color=black>"+model.Content+"</font>");
        viewHolder.contentText.setMaxLines(5);
        viewHolder.fromText.setText(model.Subject);
        return view;
    }

    public String formatFeedTime(Date commentDate, String feedTime) {
        Date nowDate = new Date();
        long intervalMilli = nowDate.getTime() - commentDate.getTime();
        // Thresholds are under one minute, under 45 minutes, under one day and under two days;
        // each count is floored and then raised to at least 1. For example, 50 minutes is
        // 3,000,000 ms, which is past the 45-minute bound, so hours is 0 and the result reads 1
        // hour ago. Likewise, 90 seconds reads 1 minute ago. Intervals of two days or more return
        // the passed text unchanged, and a future date falls in the first branch and shows 1
        // second.
        if (intervalMilli < (60 * 1000)) {// 1分钟内
            long seconds = toSeconds(intervalMilli);
            feedTime = (seconds > 0 ? seconds : 1) + "秒前";// 按秒来计算
        } else if (intervalMilli < (45 * 60 * 1000)) {// 45分钟内
            long minutes = toMinutes(intervalMilli);
            feedTime = (minutes > 0 ? minutes : 1) + "分钟前";// 按分钟来计算
        } else if (intervalMilli < (24 * 60 * 60 * 1000)) {// 一天内
            long hours = toHours(intervalMilli);
            feedTime = (hours > 0 ? hours : 1) + "小时前";// 按小时来计算
        } else if (intervalMilli < (48 * 60 * 60 * 1000)) {// 两天内
            feedTime = "昨天";
        }
        return feedTime;
    }
    /**
     * Integer division truncates, so each unit is the floor of the one below it.
     */
    private long toSeconds(long millis) {
        return millis / 1000L;
    }
    private long toMinutes(long millis) {
        return toSeconds(millis) / 60L;
    }
    private long toHours(long millis) {
        return toMinutes(millis) / 60L;
    }
    public class MessageViewHolder {
        public TextView userNameText;
        public RichText contentText;
        public TextView dateTimeText;
        public TextView fromText;
    }
}
