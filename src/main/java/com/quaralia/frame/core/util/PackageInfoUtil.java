package com.quaralia.frame.core.util;

/**
 * 同 {@link DeviceUtil#getVersionName}
 */
public class PackageInfoUtil extends DeviceUtil {
}
