package com.brareno.stub;

import com.brareno.core.ErrorCode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in platform server: the handlers of SNS links. It plays the networks plainly: a
 * token names its network user, and the posts and invitations sent through a network are kept
 * here. The platform members on a network are those linked to it; the others the server knows
 * are the network users a member invited.
 */
final class SnsHandlers {
	private SnsHandlers() {
	}

	static void register(final PlatformServer s) {
		// "sns user content" of each post: a network takes the same post from a user once.
		final Set<String> posts = new HashSet<String>();
		// Member id + sns_cd to the network users the member invited there.
		final Map<String, Set<String>> invites = new HashMap<String, Set<String>>();
		s.on("/register_sns_token", c -> {
			final Account a = c.member();
			final String sns = c.need("sns_cd");
			final String user = c.need("access_token");
			final Account other = byUser(s, sns, user);
			if (other != null && other != a) {
				throw new Failure(ErrorCode.API_ERR_ALREADY_DONE, "sns_cd", sns);
			}
			a.sns.put(sns, new Account.SnsLink(sns, user, user, c.str("access_token_secret")));
			return true;
		});
		s.on("/unregister_sns_token", c -> {
			if (c.member().sns.remove(c.need("sns_cd")) == null) {
				throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "sns_cd", c.need("sns_cd"));
			}
			return true;
		});
		s.on("/publish_on_sns", c -> {
			final Account.SnsLink l = link(c);
			return posts.add(l.snsCd + " " + l.userSrl + " " + c.need("content"));
		});
		s.on("/extern_invite_sns_frnd", c -> {
			final Account.SnsLink l = link(c);
			c.need("content");
			return invites.computeIfAbsent(c.member().id + l.snsCd, k -> new LinkedHashSet<String>())
					.add(c.need("sns_user_srl"));
		});
		// The request token names the user who let it; the secret comes from token and verifier.
		s.on("/twt_access_token", c -> PlatformServer.map("type", "TWT", "access_token", c.need("oauth_token"),
				"access_token_secret", UUID.nameUUIDFromBytes((c.need("oauth_token") + "&" + c.need("oauth_verifier"))
						.getBytes(StandardCharsets.UTF_8)).toString()));
		s.on("/extern_sns_info", c -> {
			final Map<String, Object> m = PlatformServer.map();
			for (final Account.SnsLink l : c.member().sns.values()) {
				m.put(l.snsCd, l.toRegInfo());
			}
			return m;
		});
		s.on("/extern_pp_users", c -> c.page(others(s, c, false)));
		s.on("/extern_recomm_pp_friends", c -> c.page(others(s, c, true)));
		s.on("/extern_non_pp_users", c -> {
			final String sns = c.need("sns_cd");
			final List<Object> out = new ArrayList<Object>();
			for (final String user : invites.getOrDefault(c.member().id + sns, new HashSet<String>())) {
				if (byUser(s, sns, user) == null) {
					out.add(PlatformServer.map("sns_cd", sns, "sns_user_srl", user));
				}
			}
			return c.page(out);
		});
	}

	/** The caller's link with the network sns_cd names; refused when there is none. */
	private static Account.SnsLink link(final Call c) throws Failure {
		final Account.SnsLink l = c.member().sns.get(c.need("sns_cd"));
		if (l == null) {
			throw new Failure(ErrorCode.API_ERR_PERMISSION_DENIED, "sns_cd", c.need("sns_cd"));
		}
		return l;
	}

	private static Account byUser(final PlatformServer s, final String sns, final String user) {
		for (final Account a : s.accounts.values()) {
			if (a.sns.containsKey(sns) && a.sns.get(sns).userSrl.equals(user)) {
				return a;
			}
		}
		return null;
	}

	/** The other members linked to sns_cd; with notFriends, only those not yet the caller's friends. */
	private static List<Object> others(final PlatformServer s, final Call c, final boolean notFriends)
			throws Failure {
		final Account a = c.member();
		final String sns = c.need("sns_cd");
		final List<Object> out = new ArrayList<Object>();
		for (final Account o : s.accounts.values()) {
			if (o != a && o.sns.containsKey(sns) && !(notFriends && a.friends.contains(o.id))) {
				out.add(o.toInfo());
			}
		}
		return out;
	}
}
