/*
 * Reads the app link target URL from the launching intent, hands it as a string to MainActivity,
 * and closes itself so it never stays on the back stack.
 */
package com.zalvinia.webapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import bolts.AppLinks;

public class DeepLinkActivity extends Activity {
	private static final String TAG = DeepLinkActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri deepLinkUrl = AppLinks.getTargetUrl(getIntent());
		Log.v(TAG, "Received Deep Link: " + deepLinkUrl);

		// A missing target becomes an empty string, so MainActivity is still opened, just with no
		// link.
		String deepLink = deepLinkUrl != null ? deepLinkUrl.toString() : "";

		// start corresponding activity
		if (!TextUtils.isEmpty(deepLink)) {
			Intent intent = MainActivity.getCallingIntent(this, deepLink);
			startActivity(intent);
		} else {
			Intent intent = MainActivity.getCallingIntent(this, "");
			startActivity(intent);
		}

		finish();
	}

}
