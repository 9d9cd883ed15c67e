package com.quaralia.frame.core.utils;

import com.quaralia.frame.core.controls.StatusDialogHelper;

public class ListDialogUtil extends StatusDialogHelper {
}
