package com.brareno.core.model;

/**
 * An entry of an app's leaderboard menu: a board or a sub-menu.
 */
public class LeaderboardMenu {
	private String menuId;
	private long boardSrl;
	private String title;

	public String getMenuId() {
		return menuId;
	}

	public long getBoardSrl() {
		return boardSrl;
	}

	public String getTitle() {
		return title;
	}
}
