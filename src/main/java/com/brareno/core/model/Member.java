package com.brareno.core.model;

import java.util.Map;

/**
 * The logged-in member.
 */
public class Member implements Cloneable {
	private long memberId;
	private String email;
	private String nickname;
	private String profileImgUrl;
	private String feeling;
	private String regPath;
	private Map<String, String> extraInfos;

	public long getMemberId() {
		return memberId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(final String nickname) {
		this.nickname = nickname;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	public String getFeeling() {
		return feeling;
	}

	public void setFeeling(final String feeling) {
		this.feeling = feeling;
	}

	/** How the member signed up: "" or the network's code, such as ALDANEX. */
	public String getRegPath() {
		return regPath;
	}

	public Map<String, String> getExtraInfos() {
		return extraInfos;
	}

	public void setExtraInfos(final Map<String, String> extraInfos) {
		this.extraInfos = extraInfos;
	}

	@Override
	public Member clone() {
		try {
			return (Member) super.clone();
		} catch (final CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
