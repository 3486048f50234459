/*
 * Getter-only record; the status string tells which side, if either, asked.
 */
package com.brareno.core.internal.model;

/**
 * A friend request between the member and another member.
 */
public class FriendRequestResult {
	private long memberId;
	private String nickname;
	private String status;

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	/** "friend", "received" (they asked), "sent" (the member asked) or "none". */
	public String getStatus() {
		return status;
	}
}
