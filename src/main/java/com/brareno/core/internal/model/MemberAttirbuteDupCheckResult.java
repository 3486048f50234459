/*
 * Pairs the checked value with whether it is already in use.
 */
package com.brareno.core.internal.model;

/**
 * Whether an email or nickname is taken.
 */
public class MemberAttirbuteDupCheckResult {
	private String value;
	private boolean duplicated;

	public String getValue() {
		return value;
	}

	public boolean isDuplicated() {
		return duplicated;
	}
}
