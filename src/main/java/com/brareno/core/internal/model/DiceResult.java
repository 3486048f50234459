/*
 * Getter-only pair of the dice value thrown and the board position that resulted.
 */
package com.brareno.core.internal.model;

/**
 * A throw of the marble game's dice and where it moved the member.
 */
public class DiceResult {
	private int dice;
	private int position;

	public int getDice() {
		return dice;
	}

	public int getPosition() {
		return position;
	}
}
