/*
 * Reads facts about the installed app and the device through PackageManager, TelephonyManager,
 * Settings.Secure, Build and ConnectivityManager. The package methods and getDeviceId turn
 * failures into an empty string instead of throwing. getNetWorkType reduces the active network to
 * one of three labels.
 */
package com.quaralia.frame.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * 设备与安装包信息
 */
public class DeviceUtil {

    /**
     * 第一个签名证书的MD5（32位十六进制），没有签名时为""
     */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate's bytes are hashed. Each digest byte is masked to 0..255
            // and printed as two lowercase hex digits, so the 16-byte MD5 gives 32 characters and
            // byte -1 appears as ff.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备号：TelephonyManager的设备号，取不到时用ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw, for example without the phone-state permission; the catch
            // treats that like an absent id.
            id = tm.getDeviceId();
        } catch (Exception e) {
            id = null;
        }
        // An empty or missing telephony id falls back to ANDROID_ID. If that is null too, the
        // method returns "".
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

	public static String getPhoneModel() {
		// Manufacturer and model, joined with one space.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * "wifi", "mobile" or "none".
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, reports none. Any connected type other
		// than Wi-Fi, Ethernet included, reports mobile.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
