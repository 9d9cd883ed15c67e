package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

class MultiChoiceCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    final ShowChoiceDialogRunnable outer;
    final boolean[] checked;

    MultiChoiceCheckListener(ShowChoiceDialogRunnable outer, boolean[] checked) {
        this.outer = outer;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Writes into the array shared with MultiChoiceOkListener, which reads it when the result is
        // sent.
        checked[which] = isChecked;
    }
}
