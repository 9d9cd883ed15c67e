package com.quaralia.mobileim.action;

public interface IMMessageReceiver extends ActionReceiver {
}
