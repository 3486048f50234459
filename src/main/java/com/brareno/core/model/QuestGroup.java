package com.brareno.core.model;

/**
 * A group of quests.
 */
public class QuestGroup {
	private long questGroupId;
	private String title;

	public long getQuestGroupId() {
		return questGroupId;
	}

	public String getTitle() {
		return title;
	}
}
