package com.brareno.core.model;

/**
 * A member's id, name and image.
 */
public class BasicMember {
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
