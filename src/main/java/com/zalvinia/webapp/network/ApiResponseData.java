/*
 * Gson model for the reply's data part: success and failure counts and a list of per-item errors.
 */
package com.zalvinia.webapp.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponseData {

	@SerializedName("successCount")
	private int successCount;

	@SerializedName("failureCount")
	private int failureCount;

	/**
	 * Null if the reply has no errors field.
	 */
	@SerializedName("errors")
	private List<ApiResponseErrors> errors;

	public int getSuccessCount() {
		return successCount;
	}

	public int getFailureCount() {
		return failureCount;
	}

	public List<ApiResponseErrors> getErrors() {
		return errors;
	}
}
