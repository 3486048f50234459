/*
 * Getter-only snapshot of the board, the member's position on it and the picked list.
 */
package com.brareno.core.internal.model;

import java.util.List;

/**
 * The marble game's items and the member's place on its board.
 */
public class MarbleResult {
	private int position;
	/** The items on the board's cells, in order. */
	private List<String> items;
	private List<String> picked;

	public int getPosition() {
		return position;
	}

	public List<String> getItems() {
		return items;
	}

	public List<String> getPicked() {
		return picked;
	}
}
