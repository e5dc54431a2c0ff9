/*
 * Builds a JSON description of the device, with its name, platform and Android release, for use as
 * a user agent value.
 */
package com.zalvinia.webapp.web;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUtils
{
	public static String getUserAgent() throws JSONException
	{
		JSONObject jUserAgent = new JSONObject();
		jUserAgent.put("DeviceName", getDeviceName());
		jUserAgent.put("Platform", "Android");
		jUserAgent.put("PlatformVersion", Build.VERSION.RELEASE);
		return jUserAgent.toString();
	}

	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker when the model already starts with it, ignoring case. For
		// example, maker "Acme" with model "ACME X1" gives "ACME X1", and with model "X1" gives
		// "Acme X1".
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
		{
			return model;
		} else
		{
			return manufacturer + " " + model;
		}
	}
}
