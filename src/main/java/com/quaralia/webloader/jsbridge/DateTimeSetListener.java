package com.quaralia.webloader.jsbridge;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.quaralia.frame.core.date.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DateTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final ShowDateTimePickerRunnable outer;

    DateTimeSetListener(ShowDateTimePickerRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onTimeSet(TimePicker picker, int hour, int minute) {
        // 11 = Calendar.HOUR_OF_DAY, 12 = Calendar.MINUTE
        outer.calendar.set(11, hour);
        outer.calendar.set(12, minute);
        // Only hour and minute are set, so the date part is whatever outer.calendar already holds.
        // The shared calendar stays changed after this.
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
