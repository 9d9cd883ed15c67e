/*
 * Reads the server's clock over HTTP and stores it together with the device's elapsed-realtime
 * clock at that moment.
 */
package com.quaralia.mobileim.sync;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.http.HttpUtil;
import com.quaralia.mobileim.utils.IMUrls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class ServerTimeFetcher implements Runnable {

    @Override
    public void run() {
        String url = IMUrls.getBaseUrl() + "/admin/getservertime.php";
        String response = HttpUtil.get(url);
        if (!TextUtils.isEmpty(response)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // The server's time is GMT+8 whatever the device's zone was when the format was made.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // This changes the default time zone for the whole process, not just for this parse.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
            try {
                Date date = dateFormat.parse(response);
                // The pair saved is the server time in epoch milliseconds and elapsedRealtime,
                // which counts from boot and is unaffected by changes to the wall clock; a reply
                // that fails to parse stores neither.
                ConfigStore.putValue("ServerDate", date.getTime() + "");
                ConfigStore.putValue("CurrentTime", SystemClock.elapsedRealtime() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
