/*
 * Stand-in for the Easemob (hyphenate) IM SDK (com.hyphenate.chat): start-up options (the app sets none).
 */
package com.hyphenate.chat;

public class EMOptions {
}
