package com.brareno.core.model;

/**
 * What a member did in an app.
 */
public class MemberAppInfo {
	private long appId;
	private long memberId;

	public long getAppId() {
		return appId;
	}

	public long getMemberId() {
		return memberId;
	}
}
