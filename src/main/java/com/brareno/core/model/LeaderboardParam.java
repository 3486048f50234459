package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Which leaderboard to read: a board of an app; appId 0 means the configured app.
 */
public class LeaderboardParam {
	private final long boardSrl;
	private final long appId;

	public LeaderboardParam(final long boardSrl) {
		this(boardSrl, 0);
	}

	public LeaderboardParam(final long boardSrl, final long appId) {
		this.boardSrl = boardSrl;
		this.appId = appId;
	}

	public Map<String, Object> toMap() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("board_srl", boardSrl);
		if (appId > 0) {
			map.put("app_id", appId);
		}
		return map;
	}
}
