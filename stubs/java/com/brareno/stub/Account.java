package com.brareno.stub;

import com.brareno.core.ErrorCode;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in platform server: a member as the server keeps it.
 */
public class Account {
	final long id;
	String email;
	String nickname;
	String passwd;
	/** Set at sign-up; it serves profileImg, the last image uploaded. */
	String profileImgUrl;
	byte[] profileImg;
	String feeling = "";
	/** "" for a sign-up with email, else the network the member came from. */
	String regPath = "";
	boolean adult;
	/** The apps the member signed in to. */
	final Set<Long> apps = new LinkedHashSet<Long>();
	/** The ids of the member's friends; friendship goes both ways. */
	final Set<Long> friends = new LinkedHashSet<Long>();
	/** App id to board to the member's best score there. */
	final Map<Long, Map<Long, Long>> scores = new LinkedHashMap<Long, Map<Long, Long>>();
	/** App id to the ids of the achievements the member unlocked there. */
	final Map<Long, Set<Long>> achievements = new LinkedHashMap<Long, Set<Long>>();
	/** sns_cd to the member's link at that network. */
	final Map<String, SnsLink> sns = new LinkedHashMap<String, SnsLink>();

	Account(final long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	void checkPassword(final String given) throws Failure {
		if (!given.equals(passwd)) {
			throw new Failure(ErrorCode.API_ERR_WRONG_PASSWORD, "email", email);
		}
	}

	/** The member as the member sees itself (Member). */
	Map<String, Object> toMember() {
		return PlatformServer.map("member_id", id, "email", email, "nickname", nickname, "profile_img_url",
				profileImgUrl, "feeling", feeling, "reg_path", regPath);
	}

	/** The member as others see it (MemberInfo, Friend, BasicMember). */
	Map<String, Object> toInfo() {
		return PlatformServer.map("member_id", id, "nickname", nickname, "profile_img_url", profileImgUrl, "feeling",
				feeling);
	}

	/** A member's link with a social network: its user there, and the tokens the member gave. */
	static class SnsLink {
		final String snsCd;
		final String userSrl;
		String accessToken;
		String accessTokenSecret;

		SnsLink(final String snsCd, final String userSrl, final String accessToken, final String accessTokenSecret) {
			this.snsCd = snsCd;
			this.userSrl = userSrl;
			this.accessToken = accessToken;
			this.accessTokenSecret = accessTokenSecret;
		}

		Map<String, Object> toRegInfo() {
			return PlatformServer.map("sns_cd", snsCd, "sns_user_srl", userSrl, "access_token", accessToken,
					"access_token_secret", accessTokenSecret);
		}
	}
}
