package com.brareno.core.model;

/**
 * A quest of an app and the member's progress in it.
 */
public class Quest {
	private long questId;
	private String title;
	private boolean completed;
	private long questGroupId;
	private QuestRepeatType type;
	private QuestCompleteType completeType;
	private long goal;
	/** How much of the goal the member has done. */
	private long amount;

	public long getQuestId() {
		return questId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCompleted() {
		return completed;
	}

	public long getQuestGroupId() {
		return questGroupId;
	}

	public QuestRepeatType getType() {
		return type;
	}

	public QuestCompleteType getCompleteType() {
		return completeType;
	}

	public long getGoal() {
		return goal;
	}

	public long getAmount() {
		return amount;
	}
}
