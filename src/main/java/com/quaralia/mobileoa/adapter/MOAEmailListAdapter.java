/*
 * Binds mail rows from the held list: the subject, the sender with the current box label in front,
 * and the send time. The subject is bold unless haveread is "1", so both null and "0" count as
 * unread.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAEmaiListlModel;

import java.util.List;

/**
 * 邮件列表：主题、发件人、时间；haveread 不为 "1" 时主题加粗
 */
public class MOAEmailListAdapter extends BaseAdapter {
    Context context;
    List<MOAEmaiListlModel> list;
    /**
     * Prefix for the sender line; it stays "" until setStatus is called.
     */
    String status = "";

    public MOAEmailListAdapter(Context context, List<MOAEmaiListlModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 当前邮箱的标签，显示在发件人前
     */
    public void setStatus(String boxLabel) {
        // Only rows drawn after this call use the new label; call notifyDataSetChanged to update
        // visible rows.
        status = boxLabel;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_email_list_adapter, null);
        }
        MOAEmaiListlModel model = list.get(position);
        TextView tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
        tvSubject.setText(model.Subject);
        // The typeface is set in both cases because rows are reused, so a row last drawn bold can
        // come back for a mail that has been read.
        tvSubject.setTypeface(null, "1".equals(model.haveread) ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) convertView.findViewById(R.id.tvFrom)).setText(status + model.FROMDISPNAME);
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(model.SENDTIME);
        return convertView;
    }
}
