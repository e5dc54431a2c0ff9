/*
 * Sends the stored push token to the backend's subscribe endpoint with Retrofit and keeps it
 * pending until the backend confirms. The one-argument overload retries whatever token Settings
 * still holds; the two-argument one posts asynchronously and, in the callback, clears the stored
 * token on a "success" reply or stores it again on any other outcome.
 */
package com.zalvinia.webapp.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zalvinia.webapp.R;
import com.zalvinia.webapp.common.Settings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkUtils {

	private static final String TAG = "NetworkUtils";

	public static void sendTokenToBackend(final Context context) {
		final String tokenToSend = Settings.getTokenToSend(context);
		// Nothing is sent when no token is pending.
		if (tokenToSend != null) {
			sendTokenToBackend(context, tokenToSend);
		}
	}

	public static void sendTokenToBackend(final Context context, final String token) {
		Log.d(TAG, "Firebase token - trying to send.");

		// The base URL is built from the scheme and authority resources only; the request path
		// comes from NotificationsAPI.
		final String urlInUse = new Uri.Builder()
			.scheme(context.getString(R.string.SCHEME))
			.authority(context.getString(R.string.AUTHORITY))
			.build().toString();

		final Call<ApiResponse> call = NetworkClient.getRetrofitClient(urlInUse).create(NotificationsAPI.class).subscribe(new TokenData(token));
		call.enqueue(new Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
				if (response.isSuccessful()) {
					ApiResponse apiResponse = response.body();
					if (apiResponse != null) {
						if (apiResponse.getType().equals("success")) {
							Log.d(TAG, "Firebase token sent.");
							Settings.setTokenToSend(context, null);
						} else {
							// Joins the message of each error that has one, separated by commas,
							// only for the log.
							StringBuilder errorsString = new StringBuilder();
							ApiResponseData apiResponseData = apiResponse.getData();
							if (apiResponseData != null && apiResponseData.getErrors() != null) {
								for (ApiResponseErrors apiResponseErrors : apiResponseData.getErrors()) {
									ApiResponseError apiResponseError = apiResponseErrors.getError();
									if (apiResponseError != null) {
										if (errorsString.length() > 0) {
											errorsString.append(", ");
										}
										errorsString.append(apiResponseError.getMessage());
									}
								}
							}
							Log.d(TAG, "Firebase token sending error: " + errorsString);
							// Storing the token again keeps it pending so a later
							// sendTokenToBackend(context) call retries it.
							Settings.setTokenToSend(context, token);
						}
					} else {
						Log.d(TAG, "Firebase token sending error - empty response");
						Settings.setTokenToSend(context, token);
					}
				} else {
					Log.d(TAG, "Firebase token sending error: " + response.message());
					Settings.setTokenToSend(context, token);
				}
			}

			@Override
			public void onFailure(Call<ApiResponse> call, Throwable t) {
				t.printStackTrace();
				Settings.setTokenToSend(context, token);
			}
		});
	}
}
