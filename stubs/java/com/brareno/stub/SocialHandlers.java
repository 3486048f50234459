package com.brareno.stub;

import com.brareno.core.ErrorCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in platform server: the handlers of member profile, friends and messages.
 */
final class SocialHandlers {
	/** How many of the latest messages a message list holds. */
	static final int MESSAGES = 20;

	private SocialHandlers() {
	}

	static void register(final PlatformServer s) {
		// Friend requests by receiver: sender to the time sent.
		final Map<Long, Map<Long, Long>> requests = new HashMap<>();
		// friend_accept_cd by member; "N" refuses friend requests.
		final Map<Long, String> acceptCd = new HashMap<>();
		final Map<Long, Map<String, Object>> options = new HashMap<>();
		final List<Map<String, Object>> messages = new ArrayList<>();

		s.on("/member_info", c -> member(s, c, "member_id").toInfo());
		s.on("/acct_email_update", c -> {
			final Account a = c.member();
			a.checkPassword(c.need("passwd"));
			final String email = c.need("email");
			if (!email.contains("@")) {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "email");
			}
			if (taken(s, a, email, null)) {
				throw new Failure(ErrorCode.API_ERR_DUPLICATE_EMAIL, "email", email);
			}
			a.email = email;
			return true;
		});
		s.on("/acct_nick_update", c -> {
			final Account a = c.member();
			final String nickname = c.need("nickname");
			if (nickname.isEmpty()) {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "nickname");
			}
			if (taken(s, a, null, nickname)) {
				throw new Failure(ErrorCode.API_ERR_DUPLICATE_NICKNAME, "nickname", nickname);
			}
			a.nickname = nickname;
			return true;
		});
		s.on("/acct_passwd_update", c -> {
			final Account a = c.member();
			a.checkPassword(c.need("old_passwd"));
			if (c.need("passwd").isEmpty()) {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "passwd");
			}
			a.passwd = c.need("passwd");
			return true;
		});
		s.on("/acct_email_check_dup", c -> PlatformServer.map("value", c.need("email"), "duplicated",
				taken(s, null, c.need("email"), null)));
		s.on("/acct_nick_check_dup", c -> PlatformServer.map("value", c.need("nickname"), "duplicated",
				taken(s, null, null, c.need("nickname"))));
		s.on("/member_check_passwd", c -> c.need("passwd").equals(c.member().passwd));
		s.on("/update_feeling", c -> {
			c.member().feeling = c.need("feeling");
			return true;
		});
		s.on("/member/profile_image", c -> {
			final Account a = own(c);
			final byte[] img = c.files.get("image");
			if (img == null || img.length == 0) {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "image");
			}
			a.profileImg = img;
			return true;
		});
		s.on("/portal/create_member_option_profile", c -> optionProfile(c, options, true));
		s.on("/portal/update_member_option_profile", c -> optionProfile(c, options, false));
		s.on("/portal/member_option_profile", c -> {
			final Map<String, Object> p = options.get(own(c).id);
			if (p == null) {
				throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "member_id", c.need("member_id"));
			}
			return p;
		});
		s.on("/find_member_pp", c -> {
			final Account me = c.member();
			final String field = c.need("field");
			final String query = c.need("query").toLowerCase();
			final long app = c.num("app_id", 0);
			final boolean withFriends = c.num("include_friends", 0) != 0;
			final List<Object> found = new ArrayList<>();
			for (final Account a : s.accounts.values()) {
				final Object v = a.toMember().get(field);
				if (a != me && v != null && String.valueOf(v).toLowerCase().contains(query)
						&& (app == 0 || a.apps.contains(app)) && (withFriends || !me.friends.contains(a.id))) {
					found.add(a.toInfo());
				}
			}
			return c.page(found);
		});
		s.on("/member_by_id", c -> {
			c.member();
			final List<Object> found = new ArrayList<>();
			for (final String id : c.need("memberIds").split("\\|")) {
				final Account a = s.accounts.get(Long.valueOf(id));
				if (a != null) {
					found.add(a.toInfo());
				}
			}
			return found;
		});
		s.on("/member_app_info", c -> {
			final Account a = member(s, c, "member_id");
			final long app = c.num("app_id");
			if (!a.apps.contains(app)) {
				throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "app_id", String.valueOf(app));
			}
			return PlatformServer.map("app_id", app, "member_id", a.id);
		});
		s.on("/member_apps", c -> c.page(apps(s, member(s, c, "member_id").apps)));

		s.on("/frnds", c -> c.page(infos(s, c.member().friends)));
		s.on("/frnd_frnds", c -> c.page(infos(s, friend(s, c, "frnd_id").friends)));
		s.on("/frnd_info", c -> friend(s, c, "frnd_id").toInfo());
		s.on("/frnd_send_request", c -> {
			final Account me = c.member();
			final Account to = s.account(c.num("member_id"));
			if (to == me) {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "member_id");
			}
			if (me.friends.contains(to.id) || received(requests, to.id).containsKey(me.id)) {
				throw new Failure(ErrorCode.API_ERR_ALREADY_DONE, "member_id", String.valueOf(to.id));
			}
			if ("N".equals(acceptCd.get(to.id))) {
				throw new Failure(ErrorCode.API_ERR_PERMISSION_DENIED, "member_id", String.valueOf(to.id));
			}
			received(requests, to.id).put(me.id, System.currentTimeMillis());
			return true;
		});
		s.on("/frnd_request_list", c -> {
			final List<Object> list = new ArrayList<>();
			for (final Map.Entry<Long, Long> e : received(requests, c.member().id).entrySet()) {
				list.add(PlatformServer.map("member_id", e.getKey(), "nickname", s.accounts.get(e.getKey()).nickname,
						"requested_at", e.getValue()));
			}
			return c.page(list);
		});
		s.on("/frnd_request_detail", c -> {
			final Account me = c.member();
			final Account o = s.account(c.num("member_id"));
			final String status = me.friends.contains(o.id) ? "friend"
					: received(requests, me.id).containsKey(o.id) ? "received"
							: received(requests, o.id).containsKey(me.id) ? "sent" : "none";
			return PlatformServer.map("member_id", o.id, "nickname", o.nickname, "status", status);
		});
		s.on("/frnd_request_accept", c -> {
			final Account me = c.member();
			final Account from = answer(s, c, requests);
			me.friends.add(from.id);
			from.friends.add(me.id);
			received(requests, from.id).remove(me.id);
			return true;
		});
		s.on("/frnd_request_deny", c -> answer(s, c, requests) != null);
		s.on("/frnd_delete", c -> {
			final Account f = friend(s, c, "frnd_id");
			c.member().friends.remove(f.id);
			f.friends.remove(c.member().id);
			return true;
		});
		s.on("/app_compare_frnd", c -> {
			final Account me = c.member();
			final Account f = friend(s, c, "member_id");
			final long app = c.num("app_id");
			return PlatformServer.map("app_id", app, "friend_id", f.id, "my_score", best(me, app), "friend_score",
					best(f, app), "my_achievements", achieved(me, app), "friend_achievements", achieved(f, app));
		});
		s.on("/member_app_frnds", c -> {
			final long app = c.num("app_id");
			return c.page(infos(s, c.member().friends.stream().filter(id -> s.accounts.get(id).apps.contains(app))
					.collect(Collectors.toList())));
		});
		s.on("/frnd_apps", c -> {
			final Set<Long> mine = c.member().apps;
			final Set<Long> apps = new LinkedHashSet<>(friend(s, c, "frnd_id").apps);
			final String selector = c.need("selector");
			if (selector.equals("@common")) {
				apps.retainAll(mine);
			} else if (selector.equals("@friendonly")) {
				apps.removeAll(mine);
			} else {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "selector");
			}
			return c.page(apps(s, apps));
		});
		s.on("/update_friend_accept", c -> {
			final String cd = c.need("friend_accept_cd");
			if (!cd.matches("[YN]")) {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "friend_accept_cd");
			}
			acceptCd.put(c.member().id, cd);
			return true;
		});

		s.on("/msg_send", c -> {
			final Account f = friend(s, c, "friend_id");
			messages.add(PlatformServer.map("sender_id", c.member().id, "receiver_id", f.id, "content",
					c.need("content"), "sent_app_id", c.num("sent_app_id", 0), "sent_at", System.currentTimeMillis()));
			return true;
		});
		s.on("/msg_list", c -> {
			final long me = c.member().id;
			final long f = s.account(c.num("friend_id")).id;
			final long until = "@last".equals(c.need("date")) ? Long.MAX_VALUE : c.num("date");
			final List<Object> list = new ArrayList<>();
			for (final Map<String, Object> m : messages) {
				final Set<Object> pair = Set.of(m.get("sender_id"), m.get("receiver_id"));
				if (pair.equals(Set.of(me, f)) && (Long) m.get("sent_at") <= until) {
					list.add(m);
				}
			}
			return PlatformServer.map("friend_id", f, "messages",
					list.subList(Math.max(0, list.size() - MESSAGES), list.size()));
		});
		s.on("/msg_frnds", c -> {
			final long me = c.member().id;
			final Set<Long> ids = new LinkedHashSet<>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				final Map<String, Object> m = messages.get(i);
				if (m.get("sender_id").equals(me)) {
					ids.add((Long) m.get("receiver_id"));
				} else if (m.get("receiver_id").equals(me)) {
					ids.add((Long) m.get("sender_id"));
				}
			}
			return c.page(infos(s, ids));
		});
	}

	/** The member the key names by id, or the caller for "@self". */
	private static Account member(final PlatformServer s, final Call c, final String key) throws Failure {
		final Account me = c.member();
		return "@self".equals(c.need(key)) ? me : s.account(c.num(key));
	}

	/** The caller, who must be the member that member_id names. */
	private static Account own(final Call c) throws Failure {
		final Account me = c.member();
		if (c.num("member_id") != me.id) {
			throw new Failure(ErrorCode.API_ERR_PERMISSION_DENIED, "member_id", c.need("member_id"));
		}
		return me;
	}

	/** The caller's friend whose id the key holds. */
	private static Account friend(final PlatformServer s, final Call c, final String key) throws Failure {
		if (!c.member().friends.contains(c.num(key))) {
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, key, c.need(key));
		}
		return s.accounts.get(c.num(key));
	}

	/** Whether a member other than a has the email or the nickname. */
	private static boolean taken(final PlatformServer s, final Account a, final String email, final String nickname) {
		for (final Account o : s.accounts.values()) {
			if (o != a && (email != null && email.equalsIgnoreCase(o.email) || nickname != null
					&& nickname.equals(o.nickname))) {
				return true;
			}
		}
		return false;
	}

	private static Map<Long, Long> received(final Map<Long, Map<Long, Long>> requests, final long to) {
		return requests.computeIfAbsent(to, k -> new LinkedHashMap<>());
	}

	/** Takes the request from member_id to the caller off the list, and gives its sender. */
	private static Account answer(final PlatformServer s, final Call c, final Map<Long, Map<Long, Long>> requests)
			throws Failure {
		if (received(requests, c.member().id).remove(c.num("member_id")) == null) {
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "member_id", c.need("member_id"));
		}
		return s.account(c.num("member_id"));
	}

	private static boolean optionProfile(final Call c, final Map<Long, Map<String, Object>> options,
			final boolean create) throws Failure {
		final Account a = own(c);
		if (options.containsKey(a.id) == create) {
			throw new Failure(create ? ErrorCode.API_ERR_ALREADY_DONE : ErrorCode.API_ERR_NOT_FOUND);
		}
		options.put(a.id, PlatformServer.map("member_id", a.id, "gender", c.str("gender"), "age_group",
				c.str("age_group"), "preferred_genre", c.str("preferred_genre")));
		return true;
	}

	private static List<Object> infos(final PlatformServer s, final Collection<Long> ids) {
		final List<Object> list = new ArrayList<>();
		for (final long id : ids) {
			list.add(s.accounts.get(id).toInfo());
		}
		return list;
	}

	private static List<Object> apps(final PlatformServer s, final Collection<Long> ids) {
		final List<Object> list = new ArrayList<>();
		for (final long id : ids) {
			list.add(PlatformServer.map("app_id", id, "app_title", s.appTitle(id)));
		}
		return list;
	}

	/** The member's best score on any board of the app. */
	private static long best(final Account a, final long app) {
		return a.scores.getOrDefault(app, Map.of()).values().stream().max(Long::compare).orElse(0L);
	}

	private static int achieved(final Account a, final long app) {
		return a.achievements.getOrDefault(app, Set.of()).size();
	}
}
