package com.brareno.core.internal.model;

import com.brareno.core.internal.util.Util;
import com.brareno.core.model.SnsService;

import java.util.Map;

/**
 * A member's access token at a social network.
 */
public class SnsServiceToken {
	private SnsService type;
	private String accessToken;
	private String accessTokenSecret;

	public SnsServiceToken(final SnsService type, final String accessToken, final String accessTokenSecret) {
		this.type = type;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
	}

	public SnsService getType() {
		return type;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	/** The parameters that register this token with the member. */
	public Map<String, Object> toParamMap() {
		return Util.newMap("sns_cd", type.name(), "access_token", accessToken, "access_token_secret",
				accessTokenSecret);
	}
}
