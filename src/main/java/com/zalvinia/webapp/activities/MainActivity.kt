/*
 * Hosts the web app in one WebView behind a splash screen that stays up until a page finishes
 * loading with no error showing. onCreate picks the start URL: the navigate_to extra if it points
 * at the app's own scheme and authority, otherwise the language home page, while gathering
 * notification extras into userInfo. MyWebViewClient is built with this activity, which implements
 * PageLoadingListener. onPageFinished hides the splash, toggles the action bar and passes the
 * token and any pending userInfo to the page through JavaScript calls. showError shows at most one
 * blocking dialog whose Retry reloads targetLink.
 */
package com.zalvinia.webapp.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.zalvinia.webapp.R
import com.zalvinia.webapp.common.NotificationUtils
import com.zalvinia.webapp.common.Settings
import com.zalvinia.webapp.web.JavaScriptInterface
import com.zalvinia.webapp.web.MyWebViewClient
import com.zalvinia.webapp.web.PageLoadingListener
import com.zalvinia.webapp.web.WebUtils
import org.json.JSONException
import org.json.JSONObject
import android.app.AlertDialog

@SuppressLint("SetJavaScriptEnabled")
class MainActivity : BaseActivity(), PageLoadingListener {

    private lateinit var webView: WebView
    private var targetLink: String? = null
    private var userInfo: String? = null
    /**
     * Set only by showError and cleared only by its Retry button; it both blocks a second dialog
     * and stops onPageFinished from dismissing the splash.
     */
    private var showingError = false
    /**
     * Polled by the splash screen's keep-on-screen condition, so a first load that fails keeps the
     * splash up until a retry succeeds.
     */
    private var showSplashScreen = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        installSplashScreen().apply {
            setKeepOnScreenCondition {
                this@MainActivity.showSplashScreen
            }
        }

        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.hide()

        //// WEB VIEW CONFIGURATION ////

        webView = findViewById(R.id.activity_main_webview)
        showingError = false
        webView.settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            try {
                userAgentString = WebUtils.getUserAgent()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // A link with any other scheme or host becomes null here and falls into the default branch
        // below.
        targetLink = intent.getStringExtra(INTENT_EXTRA_PARAM_NAVIGATE_TO)?.takeIf { isAppLink(it) }

        if (targetLink == null) {
            // opened without an explicit link, e.g. from a push notification

            userInfo = null
            intent?.extras?.let { bundle ->
                if (bundle.containsKey(NotificationUtils.EXTRA_USER_INFO)) {
                    // custom user info - pass it to WebView

                    userInfo = bundle.getString(NotificationUtils.EXTRA_USER_INFO)
                } else {
                    // pass push data (custom key-values) to WebView
                    // ignore extras that contain only the "profile" key

                    // A navigate_to link that failed the app-link check is no push data.
                    val keys = bundle.keySet() - INTENT_EXTRA_PARAM_NAVIGATE_TO

                    // Example: extras holding only profile give no userInfo, while extras holding
                    // profile and id are sent as one JSON object with both keys.
                    if (keys.size > 0 && !(keys.size == 1 && keys.contains("profile"))) {
                        val jsonObject = JSONObject()
                        keys.forEach {
                            try {
                                // If put throws for a value, that key is logged and skipped and
                                // the remaining keys are still added.
                                jsonObject.put(it, bundle[it])
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        userInfo = jsonObject.toString()
                    }
                }
            }

            targetLink = Uri.Builder()
                .scheme(getString(R.string.SCHEME))
                .authority(getString(R.string.AUTHORITY))
                .appendPath(Settings.getLanguage(this))
                .build().toString() + '/'
        }

        webView.webViewClient = MyWebViewClient(this, this)
        webView.addJavascriptInterface(JavaScriptInterface(this, webView), "android")
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

        // A restored history takes precedence over targetLink, so recreating the activity does not
        // reload the start page; targetLink is still kept for Retry.
        if (savedInstanceState != null) {

            // WEB VIEW - RESTORE STATE

            Log.d(TAG, "Restoring webView state...")
            webView.restoreState(savedInstanceState)
        } else {

            // WEB VIEW - LOAD URL

            Log.d(TAG, String.format("webView.loadUrl(%s)", targetLink ?: "(null)"))
            webView.loadUrl(targetLink!!)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
        }
    }

    /**
     * Both checks ignore case; a link with no scheme or authority gives null parts and fails.
     */
    private fun isAppLink(link: String): Boolean {
        val uri = Uri.parse(link)
        return getString(R.string.SCHEME).equals(uri.scheme, ignoreCase = true) &&
            getString(R.string.AUTHORITY).equals(uri.authority, ignoreCase = true)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // WEB VIEW - SAVE STATE

        Log.d(TAG, "Saving webView state...")
        // Runs before super so the WebView history lands in the bundle that onCreate restores.
        webView.saveState(outState)

        super.onSaveInstanceState(outState)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back first walks the WebView history and leaves the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves exactly like the back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    //// PAGE LOADING LISTENER ////

    override fun onPageStarted() {
        // not used
    }

    override fun onPageFinished(showActionBar: Boolean) {
        // Page loads that finish while the error dialog is up neither dismiss the splash nor mark
        // the page as loaded.
        if (!showingError) {
            showSplashScreen = false
            Settings.setPageLoaded(this, true)
        }

        if (supportActionBar != null) {
            if (showActionBar) {
                supportActionBar?.show()
            } else {
                supportActionBar?.hide()
            }
        }

        // send Firebase token to WebView
        Settings.getTokenToSend(this)?.let { firebaseToken ->
            Log.d(TAG, "Firebase token - passing to WebView")
            // Sent after every finished page for as long as getTokenToSend returns a value.
            webView.loadUrl("javascript:didReceiveNotificationsToken(\"$firebaseToken\")")
        }

        // send user info to WebView (app opened by tapping a notification)
        userInfo?.let { customUserInfo ->
            Log.d(TAG, "Tapped notification - passing to WebView, userInfo: $customUserInfo")
            // Backslashes are escaped before quotes so the added backslashes are not doubled; for
            // example a"b becomes a\"b. Clearing userInfo afterwards delivers it only once.
            webView.loadUrl("javascript:didTapNotification(\"${customUserInfo.replace("\\", "\\\\").replace("\"", "\\\"")}\")")
            userInfo = null
        }
    }

    override fun showError(noInternet: Boolean) {
        // Repeated errors during one failure show a single dialog; the dialog cannot be cancelled,
        // so Retry is the only way out.
        if (!showingError) {
            showingError = true
            AlertDialog.Builder(this)
                    .setTitle(if (noInternet) R.string.NO_INTERNET_CONNECTION_ALERT_TITLE else R.string.UNKNOWN_ERROR_ALERT_TITLE)
                    .setMessage(if (noInternet) R.string.NO_INTERNET_CONNECTION_ALERT_MESSAGE else R.string.UNKNOWN_ERROR_ALERT_MESSAGE)
                    .setPositiveButton(R.string.ERROR_ALERT_RETRY) { _, _ ->
                        showingError = false

                        // WEB VIEW - LOAD URL (again)

                        Log.d(TAG, String.format("webView.loadUrl(%s)", targetLink ?: "(null)"))
                        webView.loadUrl(targetLink!!)
                    }
                    .setCancelable(false)
                    .show()
        }
    }

    companion object {
        private const val TAG = "MainActivity"

        @JvmStatic
        fun getCallingIntent(context: Context?, link: String?): Intent {
            return Intent(context, MainActivity::class.java).apply {
                putExtra(INTENT_EXTRA_PARAM_NAVIGATE_TO, link)
            }
        }
    }
}
