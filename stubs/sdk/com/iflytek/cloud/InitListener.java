/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): told the engine's start-up code (0 = ready).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
