/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the SDK's
 * entry object. There is no speech engine; createUtility only makes the object.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
