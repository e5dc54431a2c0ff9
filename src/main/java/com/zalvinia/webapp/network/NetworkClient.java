package com.zalvinia.webapp.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {

	/**
	 * A Retrofit for baseUrl whose bodies are (de)serialized by Gson.
	 */
	public static Retrofit getRetrofitClient(String baseUrl) {
		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}
}
