package com.brareno.core.model;

/**
 * A quest of an app and the member's progress in it.
 */
public class Quest {
	private long questId;
	private String title;
	private boolean completed;

	public long getQuestId() {
		return questId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCompleted() {
		return completed;
	}
}
