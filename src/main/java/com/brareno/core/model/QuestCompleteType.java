package com.brareno.core.model;

/**
 * How a quest is completed.
 */
public enum QuestCompleteType {
	COUNT, SCORE
}
