/*
 * Static getters and setters for three values in the default shared preferences: a device token
 * still waiting to be sent, a page-loaded flag and the language code. Setters use apply, so the
 * disk write is asynchronous but later reads see the new value at once.
 */
package com.zalvinia.webapp.common;

import android.content.Context;
import android.preference.PreferenceManager;

public class Settings {

	// firebase token
	private final static String SETTINGS_TOKEN_TO_SEND = "SETTINGS_TOKEN_TO_SEND";
	/**
	 * Returns null when no token is pending, which is what NetworkUtils checks before sending.
	 */
	public static String getTokenToSend(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SETTINGS_TOKEN_TO_SEND, null);
	}
	public static void setTokenToSend(Context context, String deviceToken) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SETTINGS_TOKEN_TO_SEND, deviceToken).apply();
	}

	// page loaded status
	private final static String SETTINGS_PAGE_LOADED = "SETTINGS_PAGE_LOADED";
	public static boolean isPageLoaded(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SETTINGS_PAGE_LOADED, false);
	}
	public static void setPageLoaded(Context context, boolean pageLoaded) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SETTINGS_PAGE_LOADED, pageLoaded).apply();
	}

	// language
	private final static String SETTINGS_LANGUAGE = "SETTINGS_LANGUAGE";
	public static String getLanguage(Context context) {
		// Defaults to "de" when nothing has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SETTINGS_LANGUAGE, "de");
	}
	public static void setLanguage(Context context, String language) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SETTINGS_LANGUAGE, language).apply();
	}
}
