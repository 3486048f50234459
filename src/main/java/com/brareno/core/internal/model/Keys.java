/*
 * A name and value pair, read through getters only.
 */
package com.brareno.core.internal.model;

/**
 * A key the platform hands the game.
 */
public class Keys {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
