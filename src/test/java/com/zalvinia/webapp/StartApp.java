package com.zalvinia.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher would: the manifest's launcher activity, through
 * its lifecycle, printing what its WebView loads. Run by the README's start command, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalvinia.webapp");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		WebView webView = activity.findViewById(R.id.activity_main_webview);
		System.out.println("Started " + launcher.getName());
		System.out.println("WebView loads " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("User agent " + webView.getSettings().getUserAgentString());
	}
}
