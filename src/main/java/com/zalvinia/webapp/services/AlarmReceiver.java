/*
 * Turns an alarm broadcast back into a notification: the title, body, user info and ring flag that
 * the scheduling side put on the intent are read and handed to NotificationUtils.showNotification.
 */
package com.zalvinia.webapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvinia.webapp.common.NotificationUtils;

/**
 * Shows the notification of an alarm that NotificationUtils.addNotification set.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationUtils notificationUtils = new NotificationUtils(context);
		// Absent string extras arrive as null, and a missing ring flag falls back to false.
		notificationUtils.showNotification(
				intent.getStringExtra(NotificationUtils.EXTRA_TITLE),
				intent.getStringExtra(NotificationUtils.EXTRA_BODY),
				intent.getStringExtra(NotificationUtils.EXTRA_USER_INFO),
				intent.getBooleanExtra(NotificationUtils.EXTRA_RING, false));
	}
}
