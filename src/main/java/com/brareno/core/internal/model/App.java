/*
 * Getter-only record of one app; LoginResult and RegisterResult use it to list the member's apps.
 */
package com.brareno.core.internal.model;

/**
 * An app (game) of the platform.
 */
public class App {
	private long appId;
	private String appTitle;
	private String iconUrl;

	public long getAppId() {
		return appId;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
