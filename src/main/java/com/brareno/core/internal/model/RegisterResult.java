/*
 * The member is fixed at construction; apps stays null until setApps is called.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.List;

/**
 * The member a sign-up or SNS sign-in made or found, and the member's apps.
 */
public class RegisterResult {
	private final Member member;
	private List<App> apps;

	public RegisterResult(final Member member) {
		this.member = member;
	}

	public Member getMember() {
		return member;
	}

	public List<App> getApps() {
		return apps;
	}

	/**
	 * Replaces the list and keeps the reference passed in.
	 */
	public void setApps(final List<App> apps) {
		this.apps = apps;
	}
}
