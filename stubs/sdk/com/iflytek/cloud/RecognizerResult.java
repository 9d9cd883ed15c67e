/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): a dictation result as the SDK's JSON text.
 * The stand-in never recognises speech, so none is ever made.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
