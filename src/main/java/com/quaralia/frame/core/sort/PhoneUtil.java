/*
 * Opens the dialer with a number filled in, or an SMS composer addressed to a number with body
 * text. Both add FLAG_ACTIVITY_NEW_TASK so that a non-Activity context can start them.
 */
package com.quaralia.frame.core.sort;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {

	public static void dial(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void sendSms(Context context, String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
