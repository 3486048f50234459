/*
 * Getter-only record with two sides, getMy* for the member and getFriend* for the friend, for
 * comparing score and achievement count in one app.
 */
package com.brareno.core.internal.model;

/**
 * The member's and a friend's figures in one app, side by side.
 */
public class FriendCompare {
	private long appId;
	private long friendId;
	private long myScore;
	private long friendScore;
	private int myAchievements;
	private int friendAchievements;

	public long getAppId() {
		return appId;
	}

	public long getFriendId() {
		return friendId;
	}

	public long getMyScore() {
		return myScore;
	}

	public long getFriendScore() {
		return friendScore;
	}

	public int getMyAchievements() {
		return myAchievements;
	}

	public int getFriendAchievements() {
		return friendAchievements;
	}
}
