/*
 * Stand-in for the iFlytek speech SDK's dictation dialog (com.iflytek.cloud.ui), which no registry
 * serves. There is no speech engine: the dialog starts (onInit(0)), keeps its parameters, and show()
 * recognises nothing, so the listener gets an error and no result.
 */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog {
    /** The SDK's code for "no speech heard". */
    private static final int ERROR_NO_MATCH = 10118;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(0);
        }
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onError(new SpeechError(ERROR_NO_MATCH, "no speech recognition in this build"));
        }
    }
}
