package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A score to post on a board.
 */
public class ScorePostParam {
	public long boardSrl;
	public long score;

	public ScorePostParam(final long boardSrl, final long score) {
		this.boardSrl = boardSrl;
		this.score = score;
	}

	public Map<String, Object> toMap() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("board_srl", boardSrl);
		map.put("score", score);
		return map;
	}
}
