package com.brareno.stub;

import com.brareno.core.ErrorCode;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in platform server: sign-up, sign-in and the session.
 */
final class SignInHandlers {
	static final int ADULT_AGE = 19;

	private SignInHandlers() {
	}

	static void register(final PlatformServer s) {
		s.on("/register", c -> {
			final String email = c.need("email");
			final String nickname = c.need("nickname");
			final String passwd = c.need("passwd");
			if (!email.contains("@") || nickname.isEmpty() || passwd.isEmpty()) {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM);
			}
			for (final Account other : s.accounts.values()) {
				if (email.equalsIgnoreCase(other.email)) {
					throw new Failure(ErrorCode.API_ERR_DUPLICATE_EMAIL, "email", email);
				}
				if (nickname.equals(other.nickname)) {
					throw new Failure(ErrorCode.API_ERR_DUPLICATE_NICKNAME, "nickname", nickname);
				}
			}
			final Account a = s.newAccount();
			a.email = email;
			a.nickname = nickname;
			a.passwd = passwd;
			return loginResult(s, c, a);
		});
		s.on("/login", c -> loginResult(s, c, checkPassword(s, c)));
		s.on("/acct_merge", c -> {
			final Account a = checkPassword(s, c);
			final Long deviceMember = s.deviceMembers.get(c.str("udid"));
			if (deviceMember != null && deviceMember != a.id) {
				merge(s, s.accounts.get(deviceMember), a);
			}
			return loginResult(s, c, a);
		});
		s.on("/auto_login", c -> {
			final Long member = s.deviceMembers.get(c.need("udid"));
			if (member == null) {
				throw new Failure(ErrorCode.API_ERR_NOT_FOUND);
			}
			final String check = c.str("check_token");
			final Account a = s.accounts.get(member);
			if (check != null && member.equals(s.tokens.get(check)) && !s.endedTokens.contains(check)) {
				return loginResult(s, c, a);
			}
			final String image = a.profileImgUrl != null ? a.profileImgUrl : "";
			if (a.passwd != null) {
				throw new Failure(ErrorCode.API_ERR_AUTH_NEED_PASSWORD, "email", a.email, "nickname", a.nickname,
						"profile_img_url", image);
			}
			// A member made through a network alone signs up with an email, then merges.
			throw new Failure(ErrorCode.API_ERR_AUTH_REGISTER_REQUIRE, "email", "", "nickname", a.nickname,
					"profile_img_url", image);
		});
		s.on("/logout", c -> {
			c.member();
			s.endedTokens.add(c.need("access_token"));
			return true;
		});
		s.on("/acct_passwd_reset", c -> {
			final Account a = byEmail(s, c.need("email"));
			if (a == null || a.passwd == null) {
				throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "email", c.need("email"));
			}
			a.passwd = UUID.randomUUID().toString().substring(0, 8);
			s.mailbox.put(a.email, a.passwd);
			return true;
		});
		s.on("/adult_auth", c -> {
			final Account a = c.member();
			if (age(c.need("ssn1"), c.need("ssn2")) < ADULT_AGE) {
				throw new Failure(ErrorCode.API_ERR_NOT_ADULT);
			}
			a.adult = true;
			return loginResult(s, c, a);
		});
		s.on("/extern_login", c -> loginResult(s, c, link(s, c, null)));
		s.on("/extern_merge", c -> loginResult(s, c, link(s, c, c.member())));
	}

	/** A new session for a: what LoginResult holds. */
	static Map<String, Object> loginResult(final PlatformServer s, final Call c, final Account a) throws Failure {
		final long appId = c.app();
		if (appId > 0) {
			a.apps.add(appId);
		}
		if (c.str("udid") != null) {
			s.deviceMembers.put(c.str("udid"), a.id);
		}
		final List<Object> apps = new ArrayList<Object>();
		for (final long app : a.apps) {
			apps.add(PlatformServer.map("app_id", app, "app_title", s.appTitle(app)));
		}
		final Map<String, Object> sns = PlatformServer.map();
		for (final Account.SnsLink link : a.sns.values()) {
			sns.put(link.snsCd, link.toRegInfo());
		}
		return PlatformServer.map("access_token", s.issueToken(a, appId), "member", a.toMember(), "sns_infos",
				sns.isEmpty() ? null : sns, "apps", apps, "require_adult_auth", !a.adult && s.adultApps.contains(appId),
				"current_app_title", s.appTitle(appId), "extra_infos",
				c.str("extra_info") != null ? PlatformServer.map("extra_info", c.str("extra_info")) : null);
	}

	static Account byEmail(final PlatformServer s, final String email) {
		for (final Account a : s.accounts.values()) {
			if (email.equalsIgnoreCase(a.email)) {
				return a;
			}
		}
		return null;
	}

	private static Account checkPassword(final PlatformServer s, final Call c) throws Failure {
		final Account a = byEmail(s, c.need("email"));
		if (a == null) {
			throw new Failure(ErrorCode.API_ERR_AUTH_FAILED, "email", c.need("email"));
		}
		a.checkPassword(c.need("passwd"));
		return a;
	}

	/**
	 * The member linked to the network user behind the token (the token names the user), made
	 * when there is none; with into, the link moves to that member.
	 */
	private static Account link(final PlatformServer s, final Call c, final Account into) throws Failure {
		final String sns = c.need("sns_cd");
		final String user = c.need("extern_access_token");
		Account a = null;
		for (final Account each : s.accounts.values()) {
			final Account.SnsLink l = each.sns.get(sns);
			if (l != null && l.userSrl.equals(user)) {
				a = each;
			}
		}
		if (into != null && a != null && a != into) {
			merge(s, a, into);
			a = into;
		}
		if (a == null) {
			a = into != null ? into : s.newAccount();
			if (into == null) {
				a.nickname = sns.toLowerCase() + "_" + user;
				a.regPath = sns;
			}
		}
		a.sns.put(sns, new Account.SnsLink(sns, user, user, c.str("extern_access_token_secret")));
		return a;
	}

	/** Moves the links of a member made through networks alone into another, and drops it. */
	private static void merge(final PlatformServer s, final Account from, final Account into) {
		if (from.passwd != null) {
			return;
		}
		into.sns.putAll(from.sns);
		s.accounts.remove(from.id);
		for (final Iterator<Long> it = s.tokens.values().iterator(); it.hasNext();) {
			if (it.next() == from.id) {
				it.remove();
			}
		}
	}

	/** Age from a resident number: ssn1 is YYMMDD, the first digit of ssn2 gives the century. */
	static int age(final String ssn1, final String ssn2) throws Failure {
		if (!ssn1.matches("\\d{6}") || !ssn2.matches("\\d{7}")) {
			throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "ssn");
		}
		final int century = "1256".indexOf(ssn2.charAt(0)) >= 0 ? 1900 : 2000;
		final LocalDate born = LocalDate.of(century + Integer.parseInt(ssn1.substring(0, 2)),
				Integer.parseInt(ssn1.substring(2, 4)), Integer.parseInt(ssn1.substring(4, 6)));
		return Period.between(born, LocalDate.now()).getYears();
	}
}
