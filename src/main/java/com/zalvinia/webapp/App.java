/*
 * At app startup, enables remote debugging of WebView contents, but only when the installed app is
 * flagged debuggable.
 */
package com.zalvinia.webapp;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The mask isolates the debuggable bit, so other application flags never affect this
        // check.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {

            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
