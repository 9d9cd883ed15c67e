/*
 * Dialog click listener that appends the chosen entry of its symbol array to the end of the given
 * text field; the clicked index picks the symbol.
 */
package com.quaralia.mobileoa.action;

import android.content.DialogInterface;
import android.widget.EditText;

class SymbolInsertListener implements DialogInterface.OnClickListener {
    final MOATodoAction owner;
    final EditText inputText;
    final String[] symbols;

    SymbolInsertListener(MOATodoAction owner, EditText inputText, String[] symbols) {
        this.owner = owner;
        this.inputText = inputText;
        this.symbols = symbols;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        inputText.append(symbols[which]);
    }
}
