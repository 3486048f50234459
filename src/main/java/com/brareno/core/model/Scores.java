package com.brareno.core.model;

/**
 * A page of a leaderboard.
 */
public class Scores {
	private long boardSrl;
	private int total;

	public long getBoardSrl() {
		return boardSrl;
	}

	public int getTotal() {
		return total;
	}
}
