/*
 * Request body for subscribe, serialized by Gson as a single token field.
 */
package com.zalvinia.webapp.network;

import com.google.gson.annotations.SerializedName;

public class TokenData {

	@SerializedName("token")
	private String token;

	public TokenData(String token) {
		this.token = token;
	}
}
