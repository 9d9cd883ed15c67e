/*
 * Renders a month grid of day cells, each showing a day number and a chineseDay label, with
 * recycled cells reusing a holder stored in the view tag. Colors, background, marker dot and text
 * size are chosen from the model's string flags, each compared with "0" or "1". These are set on
 * every path because a reused cell still carries the previous day's styling.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;

import java.util.List;

/**
 * 档期日历Adapter
 */
public class ScheduleCalendarAdapter extends BaseAdapter {
    public Context context;
    public List<MOAScheduleCalendarModel> models;

    public ScheduleCalendarAdapter(Context context,
                                   List<MOAScheduleCalendarModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CalendarViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CalendarViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.moa_schedule_cal_adapter, null);
            viewHolder.calendarLayout = (RelativeLayout) convertView
                    .findViewById(R.id.llCal);
            viewHolder.dayText = (TextView) convertView
                    .findViewById(R.id.tvDay);
            viewHolder.chineseDayText = (TextView) convertView
                    .findViewById(R.id.tvChineseDay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CalendarViewHolder) convertView.getTag();
        }
        MOAScheduleCalendarModel model = models.get(position);
        // Days outside the shown month get the noMonth color first; later branches may override
        // it.
        int noMonthColor = ContextCompat.getColor(context, R.color.noMonth);
        viewHolder.dayText.setText(model.dayofmonth);
        if ("0".equals(model.isShowMonth))// 不在当前显示月份的日期使用noMonth颜色
        {
            viewHolder.dayText.setTextColor(noMonthColor);
            viewHolder.chineseDayText.setTextColor(noMonthColor);
        }
        viewHolder.chineseDayText.setText(model.chineseDay);
        // A selected cell gets the date background and white text. When it has a schedule, it also
        // gets a white dot under the label, with 1 pixel of padding.
        if ("1".equals(model.isSelected))// 根据是否选中改变背景层对象的背景
        {
            viewHolder.calendarLayout
                    .setBackgroundResource(R.drawable.moa_schedule_date_bg);
            viewHolder.dayText.setTextColor(Color.WHITE);
            viewHolder.chineseDayText.setTextColor(Color.WHITE);
            if ("1".equals(model.hasSchedule)) {
                viewHolder.chineseDayText.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        context.getResources().getDrawable(R.drawable.moa_circle_white));
                viewHolder.chineseDayText.setCompoundDrawablePadding(1);
            }
        } else {
            // Unselected cells clear the background, then apply the month color, today's red and
            // red day numbers in columns 0 and 6, in that order. Later steps win, so a today cell
            // outside the month shows red.
            if ("0".equals(model.isShowMonth)) {
                viewHolder.chineseDayText.setTextColor(noMonthColor);
            } else {
                viewHolder.chineseDayText.setTextColor(Color.GRAY);
                viewHolder.dayText.setTextColor(Color.BLACK);
            }
            viewHolder.calendarLayout.setBackgroundResource(0);
            if ("1".equals(model.isToday))// 判断是否当天,是的话改变文字颜色
            {
                viewHolder.dayText.setTextColor(Color.RED);
                viewHolder.chineseDayText.setTextColor(Color.RED);
            }
            // Positions 0, 6, 7, 13 and so on are the first and last cells of each seven-cell row;
            // for example, position 13 gives (13+1)%7 = 0.
            if(0 == (position + 1) % 7 || 0 == position % 7){
                viewHolder.dayText.setTextColor(Color.RED);
            }
            if ("1".equals(model.hasSchedule)) {
                viewHolder.chineseDayText.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        context.getResources().getDrawable(R.drawable.moa_circle_grey));
                viewHolder.chineseDayText.setCompoundDrawablePadding(2);
            }
        }
        // Clears any dot left from a reused cell when this day has no schedule.
        if (!"1".equals(model.hasSchedule)) {
            viewHolder.chineseDayText.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null);
        }
        // Today uses a smaller text size of 15 against 18 for other days, and the size is reset
        // each time because cells are reused.
        if ("1".equals(model.isToday))// 判断是否当天,是的话改变文字大小
        {
            viewHolder.dayText.setTextSize(15);
        } else {
            viewHolder.dayText.setTextSize(18);
        }
        return convertView;
    }

    public class CalendarViewHolder {
        public RelativeLayout calendarLayout;
        public TextView dayText;
        public TextView chineseDayText;
    }
}
