/*
 * Robolectric tests of scores, leaderboards and achievements, centred on the offline queue. Posts
 * made while logged out, or that fail on the network, are kept in DbService's pending tables and
 * sent at the next login, while posts the server rejects are not kept. The helpers format a board
 * as text, log out, and log in; login waits until both pending queues are empty, so later
 * assertions see the data that was sent.
 */
package com.brareno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brareno.TestSupport;
import com.brareno.TestSupport.Cb;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.db.DbService;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scores, leaderboards, achievements. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	/**
	 * Direct view of the local database, used to count pending scores and achievements.
	 */
	private final DbService db = new DbService();

	private static Field field(final Class<?> c, final String n) throws Exception {
		final Field f = c.getDeclaredField(n);
		f.setAccessible(true);
		return f;
	}

	private static String board(final long srl) {
		final Cb<Scores> cb = new Cb<>();
		PPCore.getInstance().listLeaderboardRankInGlobal(cb, new LeaderboardParam(srl), new PagingParam(1, 10));
		String s = "";
		for (final Ranker r : cb.ok().getList()) {
			// Each ranker becomes "rank:nickname=score", so after trim a board reads, for example,
			// "1:bob=80 2:ann=50".
			s += r.getRank() + ":" + r.getNickname() + "=" + r.getScore() + " ";
		}
		return s.trim();
	}

	private static void logout(final PPCore core) {
		core.logout(new Cb<>());
		TestSupport.waitFor(() -> !core.isLoggedIn());
	}

	private void login(final Member m) {
		// First waits for every running task to finish, so the login does not start while an
		// earlier call such as logout is still in flight.
		TestSupport.waitFor(TestSupport.runningTasks()::isEmpty);
		final Cb<Member> in = new Cb<>();
		// The password follows signUp's rule of "pw-" plus the nickname.
		PPCore.getInstance().login(in, m.getEmail(), "pw-" + m.getNickname(), false, "g");
		in.ok();
		TestSupport.waitFor(() -> db.getPendingScores().isEmpty() && db.getPendingAchievements().isEmpty());
	}

	@Test
	public void scoresRankedOfflineScoreSentAtLogin() {
		// Ann signs up under app 8; the following init with the default app 7 gives a new session
		// for the rest of the test.
		TestSupport.init(new PPConfig(8));
		final Member ann = TestSupport.signUp("ann");
		final PPCore core = TestSupport.init();
		login(ann);
		Cb<ScorePostResult> post = new Cb<>();
		core.postScore(new ScorePostParam(61, 50), post);
		post.ok();
		final Member bob = TestSupport.signUp("bob");
		core.postScore(new ScorePostParam(61, 80), post = new Cb<>());
		// Bob's 80 beats ann's 50, so his post ranks first on board 61.
		assertEquals(1, post.ok().getRank());
		assertEquals(61, post.value.getBoardSrl());
		final String a = ann.getNickname(), b = bob.getNickname();
		assertEquals("1:" + b + "=80 2:" + a + "=50", board(61));
		logout(core);
		// While logged out, postScore returns false and accepts a null callback, yet the 90 is
		// kept; the next login sends it, which puts ann first with 90.
		assertFalse(core.postScore(new ScorePostParam(61, 90), null));
		login(ann);
		assertEquals("1:" + a + "=90 2:" + b + "=80", board(61));
		final Cb<List<LeaderboardMenu>> menu = new Cb<>();
		core.getLeaderboards(menu, null);
		assertTrue(menu.ok().stream().anyMatch(l -> l.getBoardSrl() == 61));
		final Cb<Scores> friends = new Cb<>();
		core.listFriendRanking(friends, new LeaderboardParam(61), new PagingParam(1, 10));
		assertEquals(a, friends.ok().getList().get(0).getNickname());
	}

	@Test
	public void offlineAchievementUnlockedAtLogin() {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("cat");
		// Returns false even while logged in when the status is LOCK.
		assertFalse(core.postAchivement(71, Achievement.Status.LOCK, null));
		logout(core);
		// Logged out, the UNLOCK call also returns false, but after login the achievement list
		// shows 71 as UNLOCK.
		assertFalse(core.postAchivement(71, Achievement.Status.UNLOCK, null));
		login(m);
		final Cb<List<Achievement>> list = new Cb<>();
		core.getAchievements(list, TestSupport.APP_ID);
		assertTrue(list.ok().stream().anyMatch(x -> x.getAchievementId() == 71 && x.getStatus() == Achievement.Status.UNLOCK));
	}

	@Test
	public void rejectedScoreIsNotKept() {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("dan");
		final Cb<ScorePostResult> post = new Cb<>();
		// The server refuses board 0 with an ApiFailException.
		core.postScore(new ScorePostParam(0, 5), post);
		assertTrue(post.fails() instanceof ApiFailException);
		logout(core);
		core.postScore(new ScorePostParam(0, 5), null);
		// Only the later logged-out post is pending, a count of 1, so the rejected post was not
		// queued; login then drains the queue.
		assertEquals(1, db.getPendingScores().size());
		login(m);
	}

	@Test
	public void networkFailureKeptForNextLogin() throws Exception {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("eli");
		// No network.
		field(RequestProcessor.class, "baseUrl").set(field(PPCore.class, "reqProcessor").get(core), "http://127.0.0.1:1");
		final Cb<ScorePostResult> post = new Cb<>();
		core.postScore(new ScorePostParam(62, 40), post);
		assertTrue(post.fails() instanceof RequestFailException);
		assertEquals(1, db.getPendingScores().size());
		// A fresh init builds a core without the broken url, and the login then sends the queued
		// 40 to board 62.
		TestSupport.init();
		login(m);
		assertEquals("1:" + m.getNickname() + "=40", board(62));
	}
}
