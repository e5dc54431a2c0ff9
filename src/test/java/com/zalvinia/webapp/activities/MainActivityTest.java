/*
 * Robolectric tests that drive MainActivity without a real page load. Each test launches the
 * activity through a helper that refreshes the shared controller, activity and webView fields. It
 * then calls the installed WebViewClient's callbacks by hand (page finished, load error, link
 * override, HTTP auth) or presses back and home. Results are read from the WebView shadow's last
 * loaded URL, from the latest dialog or toast, and from Settings. Many assertions check a
 * javascript: URL, which is how the activity answers the page.
 */
package com.zalvinia.webapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvinia.webapp.App;
import com.zalvinia.webapp.R;
import com.zalvinia.webapp.common.Settings;
import com.zalvinia.webapp.web.JavaScriptInterface;
import com.zalvinia.webapp.web.WebUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The page a plain launch is expected to load, and the fallback when an incoming link is
	 * rejected.
	 */
	static final String HOME = "https://www.zalvinia.com/de/";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * These three fields are overwritten by every launch, so after a second launch in one test the
	 * helpers address the newest activity only.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;

	private void launch(Intent intent) {
		// setup() runs the whole start lifecycle up to a resumed, visible activity, so onCreate
		// and onResume have both run before any assertion.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.activity_main_webview);
	}

	private ShadowWebView web() {
		return shadowOf(webView);
	}

	private WebViewClient client() {
		// Tests call this client's callbacks directly instead of letting the shadow WebView fire
		// them.
		return web().getWebViewClient();
	}

	private boolean splashKept() {
		// dispatchOnPreDraw returns true when some pre-draw listener cancels the draw, which is
		// how a held splash screen shows here; false means drawing may proceed.
		return activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw();
	}

	@Test
	public void launcherLoadsDefaultPageBehindSplash() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		launch(launch);

		assertTrue(context instanceof App);
		assertEquals(HOME, web().getLastLoadedUrl());
		assertEquals(WebUtils.getUserAgent(), webView.getSettings().getUserAgentString());
		assertTrue(web().getJavascriptInterface("android") instanceof JavaScriptInterface);
		assertTrue(splashKept());
		// Only the first entry of the last permission request is checked, so extra permissions
		// asked in the same request pass unnoticed.
		assertEquals(Manifest.permission.POST_NOTIFICATIONS,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	/**
	 * A browsable https link on the site resolves to DeepLinkActivity, which finishes itself after
	 * starting the intent that is then fed to MainActivity, whose WebView loads the link as given.
	 */
	@Test
	public void appLinkGoesThroughDeepLinkActivity() {
		String link = "https://www.zalvinia.com/some/page";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(DeepLinkActivity.class.getName(),
				context.getPackageManager().resolveActivity(view, 0).activityInfo.name);

		DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
		Intent started = shadowOf(deepLink).getNextStartedActivity();
		assertTrue(deepLink.isFinishing());
		launch(started);
		assertEquals(link, web().getLastLoadedUrl());

		// A link on a foreign host is not loaded; HOME is loaded instead, and finishing that page
		// triggers no further javascript call because no notification data is pending.
		launch(MainActivity.getCallingIntent(context, "https://elsewhere.example/some/page"));
		assertEquals(HOME, web().getLastLoadedUrl());
		client().onPageFinished(webView, HOME);
		assertEquals(HOME, web().getLastLoadedUrl());
		// The app's own host over plain http is rejected as well, so only the https form is
		// accepted.
		launch(MainActivity.getCallingIntent(context, "http://www.zalvinia.com/some/page"));
		assertEquals(HOME, web().getLastLoadedUrl());
	}

	@Test
	public void tappedNotificationReachesPageOnce() {
		// Worked escaping: the extra's text is {"a":"b\\c"}, and the expected call wraps it in a
		// JavaScript string with each quote turned into \" and each backslash into \\, giving
		// didTapNotification("{\"a\":\"b\\\\c\"}").
		launch(new Intent(context, MainActivity.class).putExtra("user_info", "{\"a\":\"b\\\\c\"}"));
		client().onPageFinished(webView, HOME);
		assertEquals("javascript:didTapNotification(\"{\\\"a\\\":\\\"b\\\\\\\\c\\\"}\")", web().getLastLoadedUrl());

		// A second finished page must not deliver the same data again, so the last load stays the
		// plain next page.
		webView.loadUrl(HOME + "next");
		client().onPageFinished(webView, HOME + "next");
		assertEquals(HOME + "next", web().getLastLoadedUrl());

		// Without user_info, a loose extra such as id=7 is packed into a JSON object {"id":"7"}
		// before it is handed to the page.
		launch(new Intent(context, MainActivity.class).putExtra("id", "7"));
		client().onPageFinished(webView, HOME);
		assertEquals("javascript:didTapNotification(\"{\\\"id\\\":\\\"7\\\"}\")", web().getLastLoadedUrl());

		// An intent carrying only a profile extra is expected to produce no didTapNotification
		// call at all.
		launch(new Intent(context, MainActivity.class).putExtra("profile", "p"));
		client().onPageFinished(webView, HOME);
		assertEquals(HOME, web().getLastLoadedUrl());
	}

	@Test
	public void pageFinishedReleasesSplashAndSetsActionBar() {
		// The token is stored before launch, so the first finished page is expected to hand it to
		// the page through didReceiveNotificationsToken.
		Settings.setTokenToSend(context, "tok");
		launch(new Intent(context, MainActivity.class));
		// Launch leaves the page-loaded flag false even if an earlier run set it, so dialogs and
		// the splash depend on the current page.
		assertFalse(Settings.isPageLoaded(context));

		// A finished page on the shop host releases the splash, sets the flag and shows the action
		// bar; a later finish on HOME hides the bar again.
		client().onPageFinished(webView, "https://shop.zalvinia.com/cart");
		assertFalse(splashKept());
		assertTrue(Settings.isPageLoaded(context));
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals("javascript:didReceiveNotificationsToken(\"tok\")", web().getLastLoadedUrl());

		client().onPageFinished(webView, HOME);
		assertFalse(activity.getSupportActionBar().isShowing());
	}

	private void receiveError(int errorCode, boolean mainFrame) {
		// The request is a dynamic proxy: getUrl answers HOME, and every other method,
		// isForMainFrame among them, answers mainFrame.
		WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WebResourceRequest.class},
				(proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(HOME) : mainFrame);
		client().onReceivedError(webView, request, new WebResourceError() {
			@Override
			public int getErrorCode() {
				return errorCode;
			}

			@Override
			public CharSequence getDescription() {
				return "error " + errorCode;
			}
		});
	}

	private AlertDialog dialog() {
		// Returns the most recently built alert dialog, or null when none has been shown in this
		// test.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void retry() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button posted, so the reload has happened
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadErrorShowsOneDialogAndRetries() {
		launch(new Intent(context, MainActivity.class));
		// Neither an unknown error on the main frame nor a host lookup error in a sub-frame may
		// open a dialog.
		receiveError(WebViewClient.ERROR_UNKNOWN, true);
		receiveError(WebViewClient.ERROR_HOST_LOOKUP, false);
		assertNull(dialog());

		receiveError(WebViewClient.ERROR_HOST_LOOKUP, true);
		// A second main-frame error while the first dialog is still up must not stack another
		// dialog, so the shown count stays at one.
		receiveError(WebViewClient.ERROR_TIMEOUT, true);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(context.getString(R.string.NO_INTERNET_CONNECTION_ALERT_TITLE), shadowOf(dialog()).getTitle());
		assertEquals(context.getString(R.string.NO_INTERNET_CONNECTION_ALERT_MESSAGE), shadowOf(dialog()).getMessage());

		// Loading a blank page first makes the later HOME assertion prove that retry reloaded HOME
		// rather than leaving the old URL in place.
		webView.loadUrl("about:blank");
		retry();
		assertEquals(HOME, web().getLastLoadedUrl());

		// After a retry, a timeout gets the unknown-error texts, while the earlier host lookup
		// failure got the no-internet texts.
		receiveError(WebViewClient.ERROR_TIMEOUT, true);
		assertEquals(context.getString(R.string.UNKNOWN_ERROR_ALERT_TITLE), shadowOf(dialog()).getTitle());
		assertEquals(context.getString(R.string.UNKNOWN_ERROR_ALERT_MESSAGE), shadowOf(dialog()).getMessage());
		retry();

		// The page is marked loaded before the last error, so this part checks error handling
		// after a first successful load.
		Settings.setPageLoaded(context, true);
		receiveError(WebViewClient.ERROR_CONNECT, true);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void linksStayOnAppHostsAndAuthGoesOnlyToThem() {
		launch(new Intent(context, MainActivity.class));
		// Pages on the www and shop hosts stay in the WebView (false), while any other host is
		// handed to an ACTION_VIEW intent and reported as handled (true).
		assertFalse(client().shouldOverrideUrlLoading(webView, HOME + "recipes"));
		assertFalse(client().shouldOverrideUrlLoading(webView, "https://shop.zalvinia.com/cart"));
		assertTrue(client().shouldOverrideUrlLoading(webView, "https://elsewhere.example/x"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://elsewhere.example/x", opened.getDataString());
		// With activity checking on, starting an intent that nothing resolves fails, yet the
		// market link is still expected to come back true.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client().shouldOverrideUrlLoading(webView, "market://details?id=x"));

		// The handler records its answers in call order, so the expected string checks both which
		// hosts get credentials and the order they were decided in.
		StringBuilder answers = new StringBuilder();
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				answers.append("proceed ");
			}

			@Override
			public void cancel() {
				answers.append("cancel ");
			}
		};
		client().onReceivedHttpAuthRequest(webView, handler, "www.zalvinia.com", "realm");
		client().onReceivedHttpAuthRequest(webView, handler, "shop.zalvinia.com", "realm");
		client().onReceivedHttpAuthRequest(webView, handler, "elsewhere.example", "realm");
		assertEquals("proceed proceed cancel ", answers.toString());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void backWalksHistoryThenAsksTwiceToExit() throws InterruptedException {
		launch(new Intent(context, MainActivity.class));
		web().setCanGoBack(true);
		// With history present, both the back key and the home button step back in the WebView,
		// giving two goBack calls.
		activity.onBackPressed();
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(2, web().getGoBackInvocations());

		web().setCanGoBack(false);
		activity.onBackPressed();
		// Without history, the first back press only shows a confirmation toast, formatted with
		// the app name, and keeps the activity open.
		assertEquals(context.getString(R.string.GENERAL_CONFIRM_TO_EXIT, "Zalvinia"), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Waiting 2100 ms lets the first press's confirmation window lapse, so the next press
		// counts as a first press again.
		Thread.sleep(2100);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// The home button pressed right after that back press falls inside its window, so it is
		// treated as the confirming second press and finishes the activity.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreationRestoresWebViewState() {
		launch(new Intent(context, MainActivity.class));
		web().pushEntryToHistory(HOME + "recipes");
		// recreate() replaces the activity, so the webView field must be looked up again before
		// reading the new shadow.
		controller.recreate();
		webView = controller.get().findViewById(R.id.activity_main_webview);
		// The new WebView's last URL is the history entry rather than HOME, which shows saved
		// state was restored instead of the default page being loaded.
		assertEquals(HOME + "recipes", web().getLastLoadedUrl());
	}
}
