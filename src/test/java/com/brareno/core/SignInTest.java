/*
 * Robolectric tests of the sign-in flow: register, login and logout, wrong passwords, auto-login
 * with and without a saved token, adult verification for an adult-only app, expired tokens and
 * duplicate concurrent logins. The AutologinCallback listener records in heard which branch
 * auto-login took, one word or "email/nickname" per call. Tests wait until heard is non-empty and
 * then assert on its first entry.
 */
package com.brareno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brareno.TestSupport;
import com.brareno.TestSupport.Cb;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in and session. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * JUnit creates a new instance for each test method, so heard starts empty in every test.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final AutologinCallback listener = new AutologinCallback() {
		public void onPasswdNeeded(String email, String nickname, String img) {
			heard.add(email + "/" + nickname);
		}

		public void onMemberMergeNeeded(String email, String nickname, String img) {
			heard.add("merge");
		}

		public void onFail(Throwable t) {
			heard.add("fail");
		}

		public void onFailedToCertifyAdultAldanex() {
			heard.add("aldanex");
		}

		public void onAdultAuthRequired(Member member) {
			heard.add("adult");
		}

		public void onLoginSuccess(Member member) {
			heard.add("ok");
		}
	};

	@Test
	public void registerLoginLogout() {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("ann");
		final Cb<Boolean> out = new Cb<Boolean>();
		core.logout(out);
		assertTrue(out.ok());
		assertFalse(core.isLoggedIn());
		// The status listener installed by TestSupport.init heard the logout.
		assertTrue(TestSupport.events.contains("logout"));

		final Cb<Member> in = new Cb<Member>();
		core.login(in, m.getEmail(), "pw-" + m.getNickname(), false, "game-1");
		assertEquals(m.getMemberId(), in.ok().getMemberId());
		// getMemerId returns the id of the member who is logged in.
		assertEquals(m.getMemberId(), core.getMemerId());
		assertEquals(m.getNickname(), core.getLoginMember().getNickname());
	}

	@Test
	public void wrongPasswordFailsWithServerCode() {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("bob");
		final Cb<Member> in = new Cb<Member>();
		core.login(in, m.getEmail(), "wrong", false, "game-1");
		assertEquals(ErrorCode.API_ERR_WRONG_PASSWORD, ((ApiFailException) in.fails()).resultCode);
	}

	@Test
	public void autoLoginWithoutValidTokenAsksForPassword() {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("cid");
		core.logout(new Cb<Boolean>());
		TestSupport.waitFor(() -> !core.isLoggedIn());
		// Without a valid saved token, auto-login calls onPasswdNeeded with the member's email and
		// nickname.
		core.autoLogin(listener, "game-1");
		TestSupport.waitFor(() -> !heard.isEmpty());
		assertEquals(m.getEmail() + "/" + m.getNickname(), heard.get(0));

		// After a login the saved token signs the device in again.
		final Cb<Member> in = new Cb<Member>();
		core.login(in, m.getEmail(), "pw-" + m.getNickname(), false, "game-1");
		in.ok();
		final Cb<Member> auto = new Cb<Member>();
		// After a fresh init, the token saved by the password login lets autoLogin with a Cb
		// succeed for the same member.
		TestSupport.init().autoLogin(auto, "game-1");
		assertEquals(m.getMemberId(), auto.ok().getMemberId());
	}

	@Test
	public void adultOnlyAppAsksForAdultAuthFirst() {
		// The test server treats app 10 as adult-only; the same config is reused for all three
		// inits.
		final PPConfig night = new PPConfig(10);
		TestSupport.init(night);
		TestSupport.signUp("kid");
		final PPCore core = TestSupport.init(night);
		core.autoLogin(listener, "game-1");
		TestSupport.waitFor(() -> !heard.isEmpty());
		// Auto-login stops at onAdultAuthRequired before any success is reported.
		assertEquals("adult", heard.get(0));
		final Cb<Member> adult = new Cb<Member>();
		core.authAdult(adult, "Kim", "900101", "1000000");
		adult.ok();
		// After authAdult, currentAppTitle holds the app 10 title from the server.
		assertEquals("Night Poker", core.currentAppTitle);
		heard.clear();
		// heard is cleared so that only the next auto-login's first event is checked; that login
		// now goes straight to onLoginSuccess.
		TestSupport.init(night).autoLogin(listener, "game-1");
		TestSupport.waitFor(() -> !heard.isEmpty());
		assertEquals("ok", heard.get(0));
	}

	@Test
	public void endedTokenLogsOut() {
		final PPCore core = TestSupport.init();
		TestSupport.signUp("dee");
		// Once the server expires the token, logout's request fails, yet the session still ends
		// locally and the logout event fires.
		TestSupport.server.expireToken(core.getAccessToken());
		final Cb<Boolean> cb = new Cb<Boolean>();
		core.logout(cb);
		cb.fails();
		assertFalse(core.isLoggedIn());
		assertTrue(TestSupport.events.contains("logout"));
	}

	@Test
	public void secondConcurrentLoginIsAlreadyRunning() {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("eve");
		final Cb<Member> first = new Cb<Member>();
		final Cb<Member> second = new Cb<Member>();
		core.login(first, m.getEmail(), "pw-" + m.getNickname(), false, "g");
		// Started before the first one finishes, the same login is answered with onAlreadyRunning,
		// which also sets done.
		core.login(second, m.getEmail(), "pw-" + m.getNickname(), false, "g");
		first.ok();
		TestSupport.waitFor(() -> second.done);
		assertTrue(second.alreadyRunning);
	}
}
