package com.brareno.core.model;

/**
 * How often a quest can be done.
 */
public enum QuestRepeatType {
	ONCE, DAILY, WEEKLY
}
