package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.webloader.view.EJSFragment;

import java.util.Calendar;

final class ShowTimePickerRunnable implements Runnable {
    final EJSFragment webLoader;
    final String title;
    final Callback callback;
    final Calendar calendar;

    ShowTimePickerRunnable(EJSFragment webLoader, String title, Callback callback, Calendar calendar) {
        this.webLoader = webLoader;
        this.title = title;
        this.callback = callback;
        this.calendar = calendar;
    }

    @Override
    public void run() {
        // calendar and title are handed to StatusDialogHelper. The page hears back only through
        // TimeSetListener once a time is set.
        StatusDialogHelper.showTimePicker(webLoader.getActivity(), title, new TimeSetListener(this), calendar);
    }
}
