/*
 * Wraps two platform calls that exist only on newer API levels: building a notification channel
 * (API 26) and asking for runtime permissions (API 23). @TargetApi only silences lint and adds no
 * version check, so callers must check the level first.
 */
package com.zalvinia.webapp.web;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

import com.zalvinia.webapp.activities.MainActivity;

public final class ApiOutlineHelper {
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(MainActivity activity, String permissions[], int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
