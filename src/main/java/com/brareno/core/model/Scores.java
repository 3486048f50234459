package com.brareno.core.model;

/**
 * A page of a leaderboard: its rankers in rank order.
 */
public class Scores extends PagingList<Ranker> {
	private long boardSrl;

	public long getBoardSrl() {
		return boardSrl;
	}
}
