package com.brareno.core.model;

/**
 * A member's place on a leaderboard.
 */
public class Ranker {
	private long memberId;
	private String nickname;
	private long score;
	private int rank;

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	public long getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}
}
