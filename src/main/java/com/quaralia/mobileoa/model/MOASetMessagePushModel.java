/*
 * Holds four message alert switches, notify, sound, vibrate and microBack, each false until set.
 * The accessor pair named Viba reads and writes the vibrate field.
 */
package com.quaralia.mobileoa.model;

public class MOASetMessagePushModel {

    private boolean notify;
    private boolean sound;
    private boolean vibrate;
    private boolean microBack;

    public boolean isNotifyEnable() {
        return notify;
    }

    public void setNotifyEnable(boolean notify) {
        this.notify = notify;
    }

    public boolean isSoundEnable() {
        return sound;
    }

    public void setSoundEnable(boolean sound) {
        this.sound = sound;
    }

    public boolean isVibaEnable() {
        return vibrate;
    }

    public void setVibaEnable(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isMicroBackEnable() {
        return microBack;
    }

    public void setMicroBackEnable(boolean microBack) {
        this.microBack = microBack;
    }

}
