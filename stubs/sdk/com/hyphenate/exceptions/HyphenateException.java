/*
 * Stand-in for the Easemob (hyphenate) IM SDK (com.hyphenate.exceptions): a failed SDK call.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
