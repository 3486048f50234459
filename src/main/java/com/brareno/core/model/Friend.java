package com.brareno.core.model;

/**
 * A friend of the member.
 */
public class Friend {
	private long memberId;
	private String nickname;
	private String profileImgUrl;

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}
}
