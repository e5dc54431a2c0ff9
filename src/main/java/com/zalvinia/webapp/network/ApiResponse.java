/*
 * Gson model of the backend's reply: a type string, where "success" means accepted, plus optional
 * details.
 */
package com.zalvinia.webapp.network;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

	@SerializedName("type")
	private String type;

	@SerializedName("data")
	private ApiResponseData data;

	public String getType() {
		return type;
	}

	public ApiResponseData getData() {
		return data;
	}
}
