/*
 * Tests the JavaScript bridge that a launched MainActivity exposes to its WebView. Each test gets
 * a fresh activity, looks the bridge up from the WebView shadow and calls its methods as the page
 * would. The results are read from started intents, the WebView's last loaded URL, scheduled
 * alarms and posted notifications. Answers to the page go back as javascript: URLs, and some only
 * appear after the main looper is idled. The alarm test follows one timer all the way: scheduled,
 * fired, shown as a notification, tapped back into MainActivity.
 */
package com.zalvinia.webapp.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zalvinia.webapp.R;
import com.zalvinia.webapp.activities.MainActivity;
import com.zalvinia.webapp.common.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The page's calls to the bridge that MainActivity attaches as "android".
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {

	private Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private WebView webView = activity.findViewById(R.id.activity_main_webview);
	/**
	 * The bridge is read back from the WebView under the name "android", so the calls below reach
	 * the same object the page uses.
	 */
	private JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");

	@Test
	public void nativeShareOpensChooser() {
		bridge.nativeShare("Look at this");
		// The share call opens a chooser wrapping an ACTION_SEND intent that carries the given
		// text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void requestAuthorizationAnswersThePage() {
		shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		bridge.requestAuthorization();
		// The answer is posted to the main looper, so it only shows up as a loaded URL after
		// idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:didAuthorizeNotifications(false)", shadowOf(webView).getLastLoadedUrl());

		// Once a token is stored, the last load after asking is the token call.
		Settings.setTokenToSend(activity, "tok");
		bridge.requestAuthorization();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:didReceiveNotificationsToken(\"tok\")", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void languageChangedIsUsedByNextLaunch() {
		// The language saved through the bridge is applied by the next launch, which loads the
		// /en/ home page instead of /de/.
		bridge.languageChanged("en");
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView nextWebView = next.findViewById(R.id.activity_main_webview);
		assertEquals("https://www.zalvinia.com/en/", shadowOf(nextWebView).getLastLoadedUrl());
	}

	@Test
	public void alarmShowsNotificationThatOpensApp() {
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		long at = System.currentTimeMillis() + 60_000;
		// Id 5 is scheduled twice, so the later call replaces the earlier one, leaving its time at
		// "at". Id 6 is cancelled, so only one alarm remains.
		bridge.addNotification(5, "Grill", "Turn the steak", "{\"timer\":5}", at - 1000);
		bridge.addNotification(5, "Grill", "Turn the steak", "{\"timer\":5}", at);
		bridge.addNotification(6, "Other", "Other", null, at);
		bridge.cancelNotification(6);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm is an RTC_WAKEUP alarm set for the exact wall-clock millisecond given.
		assertEquals(at, alarm.getTriggerAtMs());

		alarms.fireAlarm(alarm);
		// Firing delivers the broadcast to the alarm receiver, and idling lets it post the
		// notification before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Grill", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Turn the steak", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("grillitarier_channel_ring", notification.getChannelId());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping the notification opens MainActivity with the timer's JSON passed through
		// unchanged as user_info.
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("{\"timer\":5}", tap.getStringExtra("user_info"));
	}
}
