package com.quaralia.frame.core.utils;

import com.quaralia.frame.core.controls.StatusDialogHelper;

public class DatePickerHelper extends StatusDialogHelper {
}
