package com.zalvinia.webapp.web;

/**
 * Receives page-load start, finish and error events from MyWebViewClient.
 */
public interface PageLoadingListener
{
	public void onPageStarted();
	public void onPageFinished(boolean isInternalPage);
	public void showError(boolean isConnectionIssue);
}
