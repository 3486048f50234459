package com.brareno.stub;

import com.brareno.core.ErrorCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in platform server: the handlers of scores, leaderboards and achievements. A board
 * or an achievement of an app exists once a member posted to it. Boards rank the members' best
 * scores, highest first; equal scores share a rank.
 */
final class ScoreHandlers {
	private ScoreHandlers() {
	}

	static void register(final PlatformServer s) {
		s.on("/app_score_post", c -> {
			final Account a = c.member();
			final long board = board(c);
			a.scores.computeIfAbsent(c.num("app_id"), k -> new LinkedHashMap<>()).merge(board, c.num("score"), Math::max);
			final List<Map<String, Object>> ranks = ranks(s, c, null);
			final Map<String, Object> me = ranks.get(at(ranks, a));
			return PlatformServer.map("board_srl", board, "score", me.get("score"), "rank", me.get("rank"));
		});
		s.on("/app_lb_list", c -> {
			if (!"@top".equals(c.need("menu_id"))) {
				throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "menu_id", c.str("menu_id"));
			}
			final Set<Long> boards = new TreeSet<>();
			for (final Account a : s.accounts.values()) {
				boards.addAll(a.scores.getOrDefault(c.num("app_id"), Map.of()).keySet());
			}
			final List<Object> menu = new ArrayList<>();
			for (final long b : boards) {
				menu.add(PlatformServer.map("menu_id", "@top", "board_srl", b, "title", "Board " + b));
			}
			return menu;
		});
		s.on("/app_lb_global_login", c -> {
			c.member();
			return page(c, ranks(s, c, null));
		});
		s.on("/app_lb_global_non_login", c -> page(c, ranks(s, c, null)));
		s.on("/app_lb_friend", c -> page(c, ranks(s, c, c.member())));
		s.on("/app_lb_forme_global_login", c -> aroundMe(c, ranks(s, c, null)));
		s.on("/app_lb_forme_friend", c -> aroundMe(c, ranks(s, c, c.member())));
		s.on("/app_achv_list_login", c -> achievements(s, c.num("app_id"), c.member()));
		s.on("/app_achv_list_non_login", c -> achievements(s, c.num("app_id"), null));
		s.on("/app_achv_post", c -> {
			final long app = c.num("app_id");
			final long id = c.num("achv_id");
			if (!c.need("status").equals("unlock")) {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "status", c.str("status"));
			}
			c.member().achievements.computeIfAbsent(app, k -> new LinkedHashSet<>()).add(id);
			return PlatformServer.map("achievement_id", id, "app_id", app, "status", "UNLOCK");
		});
	}

	private static long board(final Call c) throws Failure {
		final long board = c.num("board_srl");
		if (board <= 0) {
			throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "board_srl", String.valueOf(board));
		}
		return board;
	}

	/**
	 * The rankers (Ranker) of the request's board, best first; of friendsOf and its friends alone
	 * when given. Without app_id, the board is of the session's app.
	 */
	private static List<Map<String, Object>> ranks(final PlatformServer s, final Call c, final Account friendsOf)
			throws Failure {
		final long app = c.app();
		final long board = board(c);
		final List<Account> on = new ArrayList<>();
		for (final Account a : s.accounts.values()) {
			if (a.scores.getOrDefault(app, Map.of()).containsKey(board)
					&& (friendsOf == null || a == friendsOf || friendsOf.friends.contains(a.id))) {
				on.add(a);
			}
		}
		on.sort((x, y) -> Long.compare(y.scores.get(app).get(board), x.scores.get(app).get(board)));
		final List<Map<String, Object>> list = new ArrayList<>();
		for (final Account a : on) {
			final long score = a.scores.get(app).get(board);
			final Map<String, Object> last = list.isEmpty() ? null : list.get(list.size() - 1);
			list.add(PlatformServer.map("member_id", a.id, "nickname", a.nickname, "score", score, "rank",
					last != null && last.get("score").equals(score) ? last.get("rank") : list.size() + 1));
		}
		return list;
	}

	private static int at(final List<Map<String, Object>> ranks, final Account a) {
		for (int i = 0; i < ranks.size(); i++) {
			if (ranks.get(i).get("member_id").equals(a.id)) {
				return i;
			}
		}
		return -1;
	}

	/** Scores: the page that PagingParam asks for. */
	private static Map<String, Object> page(final Call c, final List<Map<String, Object>> ranks) throws Failure {
		final Map<String, Object> page = c.page(ranks);
		page.put("board_srl", c.num("board_srl"));
		return page;
	}

	/** The size rankers around the member, the member among them; none when it has no score. */
	private static List<Map<String, Object>> aroundMe(final Call c, final List<Map<String, Object>> ranks)
			throws Failure {
		final int i = at(ranks, c.member());
		final int size = (int) c.num("size");
		if (i < 0) {
			return List.of();
		}
		final int from = Math.max(0, Math.min(i - size / 2, ranks.size() - size));
		return ranks.subList(from, Math.min(ranks.size(), from + size));
	}

	/** The app's achievements (Achievement), each UNLOCK when member unlocked it. */
	private static List<Object> achievements(final PlatformServer s, final long app, final Account member) {
		final Set<Long> ids = new TreeSet<>();
		for (final Account a : s.accounts.values()) {
			ids.addAll(a.achievements.getOrDefault(app, Set.of()));
		}
		final List<Object> list = new ArrayList<>();
		for (final long id : ids) {
			list.add(PlatformServer.map("achievement_id", id, "app_id", app, "status", member != null
					&& member.achievements.getOrDefault(app, Set.of()).contains(id) ? "UNLOCK" : "LOCK"));
		}
		return list;
	}
}
