package com.quaralia.frame.core.controls;

public class MessageUtil extends StatusDialogHelper {
}
