/*
 * Tests the push messaging service as the system would reach it. The service is expected to be the
 * component resolved for the messaging event, and a new token is stored in Settings as pending. A
 * message without a notification part posts nothing. Adding notification keys to the same bundle
 * makes it post on its channel, and the tap intent carries the message's data as JSON in
 * user_info.
 */
package com.zalvinia.webapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvinia.webapp.common.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GrillitarierMessagingServiceTest {

	/**
	 * setupService creates the service and runs onCreate, so it can post notifications directly.
	 */
	private final GrillitarierMessagingService service = Robolectric.setupService(GrillitarierMessagingService.class);

	private List<Notification> posted() {
		return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void pushIsStoredAndShown() {
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.getPackageName());
		assertEquals(GrillitarierMessagingService.class.getName(),
				service.getPackageManager().resolveService(event, 0).serviceInfo.name);
		service.onNewToken("tok");
		assertEquals("tok", Settings.getTokenToSend(service));

		Bundle data = new Bundle();
		data.putString("recipe", "42");
		service.onMessageReceived(new RemoteMessage(data));
		assertTrue(posted().isEmpty());

		// The added gcm.n. keys give the message a notification part; the tap data still holds
		// only the recipe entry, so these keys are kept out of the user_info JSON.
		data.putString("gcm.n.e", "1");
		data.putString("gcm.n.title", "New recipe");
		data.putString("gcm.n.body", "Try it");
		service.onMessageReceived(new RemoteMessage(data));
		Notification notification = posted().get(0);
		assertEquals("New recipe", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("grillitarier_channel", notification.getChannelId());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("{\"recipe\":\"42\"}", tap.getStringExtra("user_info"));
	}
}
