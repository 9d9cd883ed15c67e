package com.quaralia.mobileim.action;

public interface ReceiveMessageListener extends ActionReceiver {
}
