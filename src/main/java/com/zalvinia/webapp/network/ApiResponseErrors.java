/*
 * Gson model of one error entry: the index it refers to and its error object.
 */
package com.zalvinia.webapp.network;

import com.google.gson.annotations.SerializedName;

public class ApiResponseErrors {

	@SerializedName("index")
	private int index;

	@SerializedName("error")
	private ApiResponseError error;

	public int getIndex() {
		return index;
	}

	public ApiResponseError getError() {
		return error;
	}
}
