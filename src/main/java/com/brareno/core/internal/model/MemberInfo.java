package com.brareno.core.internal.model;

/**
 * A member as other members see it.
 */
public class MemberInfo {
	private long memberId;
	private String nickname;
	private String profileImgUrl;
	private String feeling;

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	public String getFeeling() {
		return feeling;
	}
}
