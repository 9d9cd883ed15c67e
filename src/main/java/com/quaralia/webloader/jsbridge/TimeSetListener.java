/*
 * Reports a picked time to the page as a zero-padded HH:mm string in a success object, using the
 * callback of ShowTimePickerRunnable.
 */
package com.quaralia.webloader.jsbridge;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import org.json.JSONException;
import org.json.JSONObject;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final ShowTimePickerRunnable outer;

    TimeSetListener(ShowTimePickerRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onTimeSet(TimePicker picker, int hour, int minute) {
        try {
            // Values below 10 get a leading zero, so hour 7 and minute 5 give "07:05", while 14
            // and 30 give "14:30".
            String hourText = hour < 10 ? "0" + hour : hour + "";
            String minuteText = minute < 10 ? "0" + minute : minute + "";
            JSONObject json = new JSONObject();
            json.put("time", hourText + ":" + minuteText);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
