/*
 * Turns each incoming push message that has a notification part into a local notification, and
 * stores each new push token so the web page can be given it later. Data-only messages, which have
 * no notification part, show nothing here. The message's data pairs are packed into one JSON
 * string and passed with the title and body to NotificationUtils.showNotification.
 */
package com.zalvinia.webapp.services;

import android.util.Log;

import com.zalvinia.webapp.common.NotificationUtils;
import com.zalvinia.webapp.common.Settings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GrillitarierMessagingService extends FirebaseMessagingService
{
	private static final String TAG = "MessagingService";

	@Override
	public void onNewToken(String token)
	{
		Log.d(TAG, "Firebase token: " + token);
		// The token is only stored here. requestAuthorization in JavaScriptInterface reads it back
		// and passes it to the page.
		Settings.setTokenToSend(getApplicationContext(), token);
		super.onNewToken(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		if(notification != null)
		{
			String dataStr = null;
			Map<String, String> data = remoteMessage.getData();
			if(data != null)
			{
				Set<String> keys = data.keySet();
				// An empty data map leaves dataStr null, so no "{}" is passed on. For example,
				// data {a=1} becomes {"a":"1"}.
				if(keys.size() > 0)
				{
					JSONObject json = new JSONObject();
					for(String key : keys)
					{
						try
						{
							// A failed put is logged and skipped, so the remaining keys are still
							// added.
							json.put(key, data.get(key));
						} catch (JSONException err)
						{
							err.printStackTrace();
						}
					}
					dataStr = json.toString();
				}
			}
			NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
			notificationUtils.showNotification(notification.getTitle(), notification.getBody(), dataStr, false);
		}
		super.onMessageReceived(remoteMessage);
	}
}
