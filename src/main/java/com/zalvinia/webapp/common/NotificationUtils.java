/*
 * Shows local notifications right away and schedules them for later through AlarmManager
 * broadcasts to AlarmReceiver. showNotification builds and posts a notification that opens
 * MainActivity, picking sound and channel by the alarm flag. addNotification and
 * cancelNotification build the same broadcast intent, keyed by the caller's notification id as
 * request code, so a scheduled alert can be replaced or removed by that id. The extra keys are
 * public so the receiving side can read the title, body, user info and ring flag back.
 */
package com.zalvinia.webapp.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zalvinia.webapp.R;
import com.zalvinia.webapp.activities.MainActivity;
import com.zalvinia.webapp.services.AlarmReceiver;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("SameParameterValue")
public class NotificationUtils {

	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_BODY = "body";
	public static final String EXTRA_USER_INFO = "user_info";
	public static final String EXTRA_RING = "ring";

	private static final String ACTION_NAME = "alarm_notification";
	private static final String TAG = "NotificationUtils";
	private static final String CHANNEL_ID = "grillitarier_channel";
	private static final String CHANNEL_NAME = "Grillitarier Channel";

	/**
	 * Used for generating ids for notifications, thread-safe
	 */
	private static final AtomicInteger notificationIdCounter = new AtomicInteger(0);

	/**
	 * May be null; the scheduling methods then do nothing, while showNotification uses it without
	 * a check.
	 */
	private Context context;

	public NotificationUtils(Context context) {
		this.context = context;
	}

	public void showNotification(String title, String body, String userInfo, boolean isAlarm) {
		Uri soundUri;
		String channelId;
		// Alarms get the bundled sound and their own channel id, because a channel's sound is
		// fixed once the channel exists, so each sound needs a separate channel.
		if (isAlarm) {
			soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.grill_alarm);
			channelId = CHANNEL_ID + "_ring";
		} else {
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			channelId = CHANNEL_ID;
		}

		NotificationManager notificationManager;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   // Create Notification Channel
			NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			notificationManager = context.getSystemService(NotificationManager.class);
			channel.setSound(soundUri, new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_ALARM).build());
			channel.setBypassDnd(true);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		} else {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// add user info only if not null
		Intent resultIntent = new Intent(context, MainActivity.class);
		if (userInfo != null) {
			resultIntent.putExtra(EXTRA_USER_INFO, userInfo);
		}

		// The request code comes from the truncated current time, so each call usually gets its
		// own PendingIntent instead of overwriting an earlier notification's user info.
		PendingIntent pendingResultIntent = PendingIntent.getActivity(
				context,
				(int) System.currentTimeMillis(),
				resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		int iconColor = R.color.warmGray;
		int monoIcon = R.drawable.notification_icon_mono; // Icon on the status bar

		// The accent colour is orange from API 24 on and warm gray below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			iconColor = R.color.orange;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(monoIcon)
				.setColor(ContextCompat.getColor(context, iconColor))
				.setContentTitle(title)
				.setContentText(body)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
				.setCategory(NotificationCompat.CATEGORY_ALARM)
				.setContentIntent(pendingResultIntent)
				.setSound(soundUri, AudioManager.STREAM_ALARM);

		if (notificationManager != null) {
			// Ids come from a process-wide counter starting at 1, so posted notifications don't
			// replace each other, and numbering restarts with the process.
			int notificationId = getNotificationID();
			Notification notification = mBuilder.build();
			// Auto-cancel removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(notificationId, notification);
		}
	}

	public void addNotification(int notificationId, String title, String body, String userInfo, long dateTime) {
		if (context != null) {
			// clear previous one
			cancelNotification(notificationId);

			Intent alertIntent = new Intent(ACTION_NAME);
			alertIntent.setClass(context, AlarmReceiver.class);

			alertIntent.putExtra(EXTRA_ID, notificationId);
			alertIntent.putExtra(EXTRA_TITLE, title);
			alertIntent.putExtra(EXTRA_BODY, body);
			if (userInfo != null) {
				alertIntent.putExtra(EXTRA_USER_INFO, userInfo);
			}
			// Ring is true for any positive trigger time and false for zero or below.
			alertIntent.putExtra(EXTRA_RING, dateTime > 0);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					context,
					notificationId,
					alertIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (manager != null) {
				// dateTime is wall-clock milliseconds because of RTC_WAKEUP; from API 23 the
				// exact, idle-allowed alarm can still fire while the device dozes.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					manager.setExactAndAllowWhileIdle(
							AlarmManager.RTC_WAKEUP,
							dateTime,
							pendingIntent);
				} else {
					manager.set(AlarmManager.RTC_WAKEUP, dateTime, pendingIntent);
				}
			}
		}
	}

	public void cancelNotification(int notificationId) {
		if (context == null) return;
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (manager == null) return;
		// This intent must match the one built in addNotification on action, component and request
		// code; extras are ignored in that match, so the scheduled PendingIntent is found.
		Intent alertIntent = new Intent(ACTION_NAME);
		alertIntent.setClass(context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				notificationId,
				alertIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		try {
			manager.cancel(pendingIntent);
		} catch (Exception e) {
			Log.e(TAG, "AlarmManager update couldn't be canceled. " + e);
		}
	}

	private static int getNotificationID() {
		return notificationIdCounter.incrementAndGet();
	}
}
