package com.brareno.core.internal.model;

/**
 * The marble game's items and the member's place on its board.
 */
public class MarbleResult {
	private int position;

	public int getPosition() {
		return position;
	}
}
