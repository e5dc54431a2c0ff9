package com.zalvinia.webapp.network;

import com.google.gson.annotations.SerializedName;

/**
 * The error of one failed item; its message gets logged.
 */
public class ApiResponseError {

	@SerializedName("message")
	private String message;

	public String getMessage() {
		return message;
	}
}
