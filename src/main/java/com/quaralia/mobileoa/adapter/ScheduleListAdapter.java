/*
 * Adapts a list of schedule entries to rows showing a time span, an importance badge, the subject
 * and the location. Recycled rows are reused through a holder stored as the view tag. getItem
 * delegates to getModel, which reads the list passed to the constructor directly.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAScheduleModel;

import java.util.List;

/**
 * 日程列表的适配器类
 */
public class ScheduleListAdapter extends BaseAdapter {
    public Context context;
    public List<MOAScheduleModel> models;

    public ScheduleListAdapter(Context context, List<MOAScheduleModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int i) {
        return getModel(i);
    }
    public MOAScheduleModel getModel(int i) {
        return models.get(i);
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ScheduleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_schedule_list_adapter, null);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.importanceText = (TextView) convertView.findViewById(R.id.tvImportance);
            viewHolder.subjectText = (TextView) convertView.findViewById(R.id.tvSubject);
            viewHolder.locationText = (TextView) convertView.findViewById(R.id.tvLocation);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ScheduleViewHolder) convertView.getTag();
        }
        MOAScheduleModel model = getModel(position);
        // Each date-time must contain a space, and the part after the first space is shown. For
        // example, "D 09:00" and "D 10:30" make the row show 09:00-10:30; a value without a space
        // throws.
        viewHolder.timeText.setText(model.FromDateTime.split(" ")[1]+"-"+model.ToDateTime.split(" ")[1]);
        // Importance "0" maps to a low label on blue, "1" to a none label on green and "2" to a
        // high label on red. Any other value sets neither text nor background, so a reused row
        // keeps its earlier badge.
        if ("0".equals(model.Importance)) {
            viewHolder.importanceText.setText("低");
            viewHolder.importanceText.setBackgroundResource(R.drawable.moa_schedule_blue);
        } else if ("1".equals(model.Importance)) {
            viewHolder.importanceText.setText("无");
            viewHolder.importanceText.setBackgroundResource(R.drawable.moa_schedule_green);
        } else if ("2".equals(model.Importance)) {
            viewHolder.importanceText.setText("高");
            viewHolder.importanceText.setBackgroundResource(R.drawable.moa_schedule_red);
        }
        viewHolder.subjectText.setText(model.Subject);
        viewHolder.locationText.setText(model.Location);

        return convertView;
    }

    public class ScheduleViewHolder {
        public TextView timeText;
        public TextView importanceText;
        public TextView subjectText;
        public TextView locationText;
    }
}
