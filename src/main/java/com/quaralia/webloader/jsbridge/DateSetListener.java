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
            String str1 = year + "-";
            // DatePicker months start at 0, so one is added and padded to two digits: 0 gives
            // "01-" and 10 gives "11-".
            String str2 = month + 1 > 9 ? month + 1 + "-" : "0" + (month + 1) + "-";
            String str3 = day > 9 ? "" + day : "0" + day;
            JSONObject json = new JSONObject();
            json.put("date", str1 + str2 + str3);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
