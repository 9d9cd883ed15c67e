package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.webloader.view.EJSFragment;

import java.util.Calendar;

final class ShowDateTimePickerRunnable implements Runnable {
    final EJSFragment webLoader;
    final Calendar calendar;
    final Callback callback;
    final String title1;
    final String title2;

    ShowDateTimePickerRunnable(EJSFragment webLoader, Calendar calendar, Callback callback, String title1, String title2) {
        this.webLoader = webLoader;
        this.calendar = calendar;
        this.callback = callback;
        this.title1 = title1;
        this.title2 = title2;
    }

    @Override
    public void run() {
        // calendar is shared with DateTimeSetListener, which writes the picked time into it. Nothing
        // is reported from run itself.
        StatusDialogHelper.showDateTimePicker(webLoader.getActivity(), calendar, new DateTimeSetListener(this), title1, title2);
    }
}
