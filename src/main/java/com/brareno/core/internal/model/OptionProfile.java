/*
 * Getter-only record; every optional field is a plain string and stays null when unset.
 */
package com.brareno.core.internal.model;

/**
 * The member's optional profile.
 */
public class OptionProfile {
	private long memberId;
	private String gender;
	private String ageGroup;
	private String preferredGenre;

	public long getMemberId() {
		return memberId;
	}

	public String getGender() {
		return gender;
	}

	public String getAgeGroup() {
		return ageGroup;
	}

	public String getPreferredGenre() {
		return preferredGenre;
	}
}
