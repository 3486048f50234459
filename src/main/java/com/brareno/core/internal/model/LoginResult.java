/*
 * Everything a sign-in answer returns, in one getter-only object. SNS registrations are keyed by
 * string, and extra values are plain strings. isRequireAdultAuth tells whether an adult check must
 * follow before the member can continue.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.List;
import java.util.Map;

/**
 * The server's answer to a sign-in: the session's token, the member and what goes with them.
 */
public class LoginResult {
	private String accessToken;
	private Member member;
	private Map<String, SnsRegInfo> snsInfos;
	private List<App> apps;
	private boolean requireAdultAuth;
	private String currentAppTitle;
	private Map<String, String> extraInfos;

	public String getAccessToken() {
		return accessToken;
	}

	public Member getMember() {
		return member;
	}

	public Map<String, SnsRegInfo> getSnsInfos() {
		return snsInfos;
	}

	public List<App> getApps() {
		return apps;
	}

	public boolean isRequireAdultAuth() {
		return requireAdultAuth;
	}

	public String getCurrentAppTitle() {
		return currentAppTitle;
	}

	public Map<String, String> getExtraInfos() {
		return extraInfos;
	}
}
