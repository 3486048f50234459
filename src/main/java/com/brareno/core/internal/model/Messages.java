package com.brareno.core.internal.model;

/**
 * Messages between the member and a friend.
 */
public class Messages {
	private long friendId;

	public long getFriendId() {
		return friendId;
	}
}
