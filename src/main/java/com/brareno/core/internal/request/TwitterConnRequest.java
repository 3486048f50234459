package com.brareno.core.internal.request;

import com.brareno.core.internal.util.Util;

import java.util.Map;

/**
 * The parameters of the Twitter access token exchange.
 */
public final class TwitterConnRequest {
	private TwitterConnRequest() {
	}

	public static Map<String, Object> makeParamMap(final String token, final String verifier) {
		return Util.newMap("oauth_token", token, "oauth_verifier", verifier);
	}
}
