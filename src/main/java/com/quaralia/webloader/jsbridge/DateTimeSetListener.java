/*
 * Completes the date-time picker: once a time is set, it writes hour and minute into the calendar
 * shared with ShowDateTimePickerRunnable and reports the combined date and time to the page.
 */
package com.quaralia.webloader.jsbridge;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.quaralia.frame.core.date.DateUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

class DateTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final ShowDateTimePickerRunnable outer;

    DateTimeSetListener(ShowDateTimePickerRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onTimeSet(TimePicker picker, int hour, int minute) {
        // Setting fields on the shared calendar keeps the day already chosen, so only hour and
        // minute change; hour 9 and minute 5 yield that day followed by 09:05.
        outer.calendar.set(Calendar.HOUR_OF_DAY, hour);
        outer.calendar.set(Calendar.MINUTE, minute);
        // The pattern gives a zero-padded 24-hour string, so the page always receives the same
        // fixed-width layout.
        String datetime = DateUtils.formatDate(outer.calendar.getTime(), "yyyy-MM-dd HH:mm");
        try {
            JSONObject json = new JSONObject();
            json.put("datetime", datetime);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
