/*
 * Formats the date picked in the dialog opened by ShowDatePickerRunnable as year-month-day text.
 * It sends the text to the page as {date} through that runnable's callback.
 */
package com.quaralia.webloader.jsbridge;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.json.JSONException;
import org.json.JSONObject;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final ShowDatePickerRunnable outer;

    DateSetListener(ShowDatePickerRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        try {
            String yearPart = year + "-";
            // DatePicker months start at 0, so one is added and padded to two digits: 0 gives
            // "01-" and 10 gives "11-".
            String monthPart = month + 1 > 9 ? month + 1 + "-" : "0" + (month + 1) + "-";
            // The day needs no offset, only padding: 5 gives "05" and 12 stays "12". The year is
            // used as is, without padding.
            String dayPart = day > 9 ? "" + day : "0" + day;
            JSONObject json = new JSONObject();
            json.put("date", yearPart + monthPart + dayPart);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
