package com.brareno.core.model;

/**
 * An achievement of an app and whether the member has unlocked it.
 */
public class Achievement {
	public enum Status {
		LOCK, UNLOCK
	}

	public Achievement(final long achievementId, final long appId, final Status status) {
		this.achievementId = achievementId;
		this.appId = appId;
		this.status = status;
	}

	private long achievementId;
	private long appId;
	private Status status;

	public long getAchievementId() {
		return achievementId;
	}

	public long getAppId() {
		return appId;
	}

	public Status getStatus() {
		return status;
	}
}
