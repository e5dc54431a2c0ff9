/*
 * Keeps navigation to the app's own hosts inside the WebView, hands every other URL to external
 * apps, and reports page start, finish and load errors to a PageLoadingListener. A host counts as
 * the app's own when it equals AUTHORITY or any entry of INTERNAL_HOSTS. Both are read from
 * resources once, in the constructor. The same hosts decide which HTTP auth challenges get
 * built-in credentials. The listener receives each error as a single flag that says whether it
 * looks like a connection problem.
 */
package com.zalvinia.webapp.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvinia.webapp.R;
import com.zalvinia.webapp.common.Settings;

import java.util.Objects;

public class MyWebViewClient extends WebViewClient
{
	private static final String TAG = "MyWebViewClient";
	private PageLoadingListener listener;
	private Context context;
	/**
	 * AUTHORITY is the main host. INTERNAL_HOSTS lists further hosts that may load inside the
	 * WebView.
	 */
	private final String AUTHORITY, INTERNAL_HOSTS[];

	public MyWebViewClient(Context context, PageLoadingListener listener)
	{
		AUTHORITY = context.getString(R.string.AUTHORITY);
		INTERNAL_HOSTS = context.getResources().getStringArray(R.array.INTERNAL_HOSTS);
		this.context = context;
		this.listener = listener;
	}

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		Log.d(TAG, String.format("shouldOverrideUrlLoading(%s)", url != null ? url : "(null)"));
		String host = Uri.parse(url).getHost();
		// Returning false lets the WebView load the URL itself. A link to any other host falls
		// through to the external-app intent below.
		if(Objects.equals(host, AUTHORITY))
		{
			return false;
		}

		if(INTERNAL_HOSTS != null) {
            for (String internal_host : INTERNAL_HOSTS) {
                if (Objects.equals(host, internal_host)) {
                    return false;
                }
            }
        }

		// Returning true marks the load as handled here, so the WebView stays on its current page,
		// also when no installed app handles the URL.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			webView.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, String.format("No app handles %s", url));
		}
		return true;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Only hosts the app loads itself get the built-in credentials. Any other challenge goes
		// to the default handling, which cancels the request.
		if (isAppHost(host)) {
			handler.proceed("<HTTP_AUTH_USER>", "<HTTP_AUTH_PASSWORD>");
		} else {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	/**
	 * Uses the same matching as shouldOverrideUrlLoading, but rejects a null host first.
	 */
	private boolean isAppHost(String host)
	{
		if (host == null) {
			return false;
		}
		if (Objects.equals(host, AUTHORITY)) {
			return true;
		}
		if (INTERNAL_HOSTS != null) {
			for (String internal_host : INTERNAL_HOSTS) {
				if (Objects.equals(host, internal_host)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap bitmap)
	{
		Log.d(TAG, String.format("onPageStarted(%s)", url != null ? url : "(null)"));
        super.onPageStarted(webView, url, bitmap);
        if(listener != null)
        {
        	// The listener is optional, so every callback checks it for null.
        	listener.onPageStarted();
		}
    }

    @Override
    public void onPageFinished(WebView webView, String url)
	{
		Log.d(TAG, String.format("onPageFinished(%s)", url != null ? url : "(null)"));
        super.onPageFinished(webView, url);
        if(listener != null)
        {
        	// Unlike isAppHost, only INTERNAL_HOSTS count here, so a page on AUTHORITY reports
        	// false.
        	boolean isInternalPage = false;
            String host = Uri.parse(url).getHost();
            if(INTERNAL_HOSTS != null) {
                for (String internal_host : INTERNAL_HOSTS) {
                    if (Objects.equals(host, internal_host)) {
                        isInternalPage = true;
                        break;
                    }
                }
            }
			listener.onPageFinished(isInternalPage);
		}
    }

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error)
	{
		Log.d(TAG, String.format("onReceivedError(%s)", error != null ? error : "(null)"));
		super.onReceivedError(webView, request, error);
		// On API 23+ the super call also reaches the deprecated overload, so the two version
		// checks make showError run exactly once per error. Only a failed main frame shows it;
		// a failed subresource doesn't.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame())
		{
			showError(error.getErrorCode());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
	{
		Log.d(TAG, String.format("onReceivedError(%s)", description != null ? description : "(null)"));
		super.onReceivedError(webView, errorCode, description, failingUrl);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			showError(errorCode);
		}
	}

	private void showError(int errorCode)
	{
		// ERROR_UNKNOWN is ignored. Once Settings.isPageLoaded reports true, later errors are not
		// shown either.
		if(errorCode == WebViewClient.ERROR_UNKNOWN  || Settings.isPageLoaded(context))
		{
			return;
		}
		// For example, ERROR_HOST_LOOKUP or ERROR_CONNECT gives true, and ERROR_TIMEOUT gives
		// false.
		boolean connectionProblem = errorCode == WebViewClient.ERROR_HOST_LOOKUP ||  errorCode == WebViewClient.ERROR_CONNECT;
		if(listener != null)
		{
			listener.showError(connectionProblem);
		}
	}
}
