/*
 * Bridges the page's JavaScript to native features: sharing text, scheduling and cancelling local
 * notifications, reporting notification permission and the push token, and saving the page's
 * chosen language. Script can call the @JavascriptInterface methods once an instance is added to
 * the WebView. Only requestAuthorization sends results back, by calling the page's global
 * functions didAuthorizeNotifications and didReceiveNotificationsToken.
 */
package com.zalvinia.webapp.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalvinia.webapp.R;
import com.zalvinia.webapp.common.NotificationUtils;
import com.zalvinia.webapp.common.Settings;

public class JavaScriptInterface {
    private static final String TAG = "JavaScriptInterface";

    private NotificationUtils notificationUtils;
    private Context context;
    private WebView webView;

    public JavaScriptInterface(Context context, WebView webView) {
        this.context = context;
        this.notificationUtils = new NotificationUtils(context);
        this.webView = webView;
    }

    @JavascriptInterface
    public void nativeShare(String body)
    {
        Log.d(TAG, String.format("nativeShare(%s)", body != null ? body : "(null)"));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        // The chooser lists apps that accept plain text and is titled with the
        // SHARE_INTENT_CHOOSER string resource.
        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.SHARE_INTENT_CHOOSER));
        ContextCompat.startActivity(context, chooser, new Bundle());
    }

    @JavascriptInterface
    public void addNotification(int id, String title, String body, String userInfo, long date)
    {
        Log.d(TAG, String.format("addNotification(%d, %s, %s, %s, %d)", id,title != null ? title : "(null)", body != null ? body : "(null)", userInfo != null ? userInfo : "(null)", date));
        notificationUtils.addNotification(id, title, body, userInfo, date);
    }

    @JavascriptInterface
    public void cancelNotification(int id)
    {
        Log.d(TAG, String.format("cancelNotification(%d)", id));
        notificationUtils.cancelNotification(id);
    }

    @JavascriptInterface
    public void requestAuthorization()
    {
        Log.d(TAG, "requestAuthorization()");
        // Without a WebView, nothing is reported back to the page.
        if(this.webView != null) {
            // JavaScript interface methods run on a background thread, but WebView methods must be
            // called on the UI thread, so the work is posted.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // For example, this evaluates javascript:didAuthorizeNotifications(true) when
                    // notifications are enabled for the app.
                    webView.loadUrl("javascript:didAuthorizeNotifications(" + NotificationManagerCompat.from(context).areNotificationsEnabled() + ")");
                    String token = Settings.getTokenToSend(context);
                    // If onNewToken has not stored a token yet, the page gets only the
                    // authorization callback.
                    if (token != null) {
                        webView.loadUrl("javascript:didReceiveNotificationsToken(\"" + token + "\")");
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void languageChanged(String lang)
    {
        Log.d(TAG, String.format("languageChanged(%s)", lang != null ? lang : "(null)"));
        Settings.setLanguage(context, lang);
    }
}
