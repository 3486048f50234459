package com.brareno.core.model;

/**
 * What the server made of a posted score.
 */
public class ScorePostResult {
	private long boardSrl;
	private long score;
	private int rank;

	public long getBoardSrl() {
		return boardSrl;
	}

	public long getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}

	public void setBoardSrl(final long boardSrl) {
		this.boardSrl = boardSrl;
	}
}
