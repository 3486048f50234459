package com.brareno.core.internal.model;

/**
 * A friend's profile, as the member sees it.
 */
public class FriendInfo {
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
