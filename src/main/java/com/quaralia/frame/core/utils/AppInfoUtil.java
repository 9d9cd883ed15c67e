package com.quaralia.frame.core.utils;

import com.quaralia.frame.core.util.PackageInfoUtil;

public class AppInfoUtil extends PackageInfoUtil {
}
