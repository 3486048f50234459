/*
 * Holds one SNS registration. Only accessToken and accessTokenSecret have setters, so they are the
 * only fields callers can replace.
 */
package com.brareno.core.internal.model;

/**
 * A member's registration with a social network.
 */
public class SnsRegInfo {
	/**
	 * A public no-argument constructor that leaves every field null.
	 */
	public SnsRegInfo() {
	}

	private String snsCd;
	private String snsUserSrl;
	private String accessToken;
	private String accessTokenSecret;
	private String nickname;

	public String getSnsCd() {
		return snsCd;
	}

	public String getSnsUserSrl() {
		return snsUserSrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	public void setAccessToken(final String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessTokenSecret(final String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	public String getNickname() {
		return nickname;
	}
}
