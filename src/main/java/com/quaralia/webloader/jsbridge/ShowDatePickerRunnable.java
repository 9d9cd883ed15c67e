package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.webloader.view.EJSFragment;

import java.util.Calendar;

final class ShowDatePickerRunnable implements Runnable {
    final EJSFragment webLoader;
    final Callback callback;
    final String title;
    final Calendar calendar;

    ShowDatePickerRunnable(EJSFragment webLoader, Callback callback, String title, Calendar calendar) {
        this.webLoader = webLoader;
        this.callback = callback;
        this.title = title;
        this.calendar = calendar;
    }

    @Override
    public void run() {
        // calendar and title are handed to StatusDialogHelper. Nothing is reported from run itself, only
        // from DateSetListener once a date is set.
        StatusDialogHelper.showDatePicker(webLoader.getActivity(), new DateSetListener(this), title, calendar);
    }
}
