/*
 * Getter-only record of who sent the request, plus requestedAt exactly as received.
 */
package com.brareno.core.internal.model;

/**
 * A friend request waiting for the member's answer.
 */
public class FriendRequest {
	private long memberId;
	private String nickname;
	private long requestedAt;

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	public long getRequestedAt() {
		return requestedAt;
	}
}
