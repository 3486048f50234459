/*
 * Getter-only record of a mission and whether it is done.
 */
package com.brareno.core.internal.model;

/**
 * A portal mission.
 */
public class Mission {
	private long missionId;
	private String title;
	private boolean done;

	public long getMissionId() {
		return missionId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDone() {
		return done;
	}
}
