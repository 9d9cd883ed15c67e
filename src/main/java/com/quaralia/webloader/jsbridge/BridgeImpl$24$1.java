package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

class BridgeImpl$24$1 implements DialogInterface.OnMultiChoiceClickListener {
    final BridgeImpl$24 outer;
    final boolean[] checked;

    BridgeImpl$24$1(BridgeImpl$24 outer, boolean[] checked) {
        this.outer = outer;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Writes into the array shared with BridgeImpl$24$2, which reads it when the result is
        // sent.
        checked[which] = isChecked;
    }
}
