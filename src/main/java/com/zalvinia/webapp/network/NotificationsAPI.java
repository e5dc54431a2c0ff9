/*
 * Retrofit interface that posts a token as the JSON body to the subscribe path.
 */
package com.zalvinia.webapp.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NotificationsAPI {
	@POST("/api/notifications/subscribe")
	Call<ApiResponse> subscribe(@Body TokenData tokenData);
}
