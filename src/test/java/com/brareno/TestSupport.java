/*
 * Shared Robolectric setup for the core tests. init starts one PlatformServer per test JVM,
 * publishes its url through the brareno.api.qa system property, points the config at the QA server
 * and installs a status listener that writes to events. Tests then drive PPCore asynchronously and
 * block in waitFor, which pumps the main looper. Cb records the outcome of one callback, and
 * signUp chains register, Cb.ok and a wait for the logged-in state. init must run before signUp or
 * any other PPCore call.
 */
package com.brareno;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.asynctask.RunningTasks;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.stub.PlatformServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the stand-in platform server once, and inits PPCore against it as a game does.
 */
public final class TestSupport {
	public static final long APP_ID = 7;
	/**
	 * Static and started lazily, so every test class in the same JVM shares one server and the
	 * data on it.
	 */
	public static PlatformServer server;
	/** What the status listener heard, in order: "logout", "nickname:NEW", ... */
	public static final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * A counter mixed into signUp names, so reusing a name within one JVM still creates distinct
	 * members.
	 */
	private static int members;

	private TestSupport() {
	}

	public static PPCore init() {
		return init(new PPConfig(APP_ID));
	}

	public static PPCore init(final PPConfig config) {
		try {
			if (server == null) {
				server = new PlatformServer().start();
				System.setProperty("brareno.api.qa", server.url());
			}
		} catch (final Exception e) {
			throw new AssertionError(e);
		}
		// The target is written into the caller's config, so a config reused across several init
		// calls keeps the QA target.
		config.targetServer = PPConfig.ApiServer.QA;
		// Cleared on each init so that listener checks only see events from this session.
		events.clear();
		// A new host: Robolectric dropped the last test's looper, and with it the ends of its tasks.
		runningTasks().clear();
		PPCore.init(RuntimeEnvironment.getApplication(), config, new Handler(Looper.getMainLooper()),
				new PPStatusListener() {
					public void onLogout() {
						events.add("logout");
					}

					public void onSnsConnectStatusChanged(final SnsService type, final boolean connected) {
						events.add("sns:" + type + "=" + connected);
					}

					public void onMemberInfoChanged(final Member member) {
						events.add("member");
					}

					public void onNicknameChanged(final String nickname) {
						events.add("nickname:" + nickname);
					}

					public void onProfileImageChanged() {
						events.add("image");
					}
				});
		return PPCore.getInstance();
	}

	/** RunningTasks' map of the tasks running now. */
	public static java.util.Map<?, ?> runningTasks() {
		try {
			// The field is static (read with get(null)), and the returned map is the field's own
			// object, so clearing it empties RunningTasks itself.
			final java.lang.reflect.Field f = RunningTasks.class.getDeclaredField("tasks");
			f.setAccessible(true);
			return (java.util.Map<?, ?>) f.get(null);
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until done holds, for 10 seconds at most. */
	public static void waitFor(final BooleanSupplier done) {
		// Each round runs queued main-looper work, then sleeps 5 ms so worker threads can
		// progress; once the deadline passes, the test fails with "timed out".
		final long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (final InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A fresh member, signed up (and so logged in) through PPCore; its password is "pw-" + name. */
	public static Member signUp(final String name) {
		final Cb<RegisterResult> cb = new Cb<RegisterResult>();
		// For example, name "ann" on the first call in a JVM gives "ann1x" followed by up to five
		// digits of nanoTime. That string serves as both nickname and password suffix, which is
		// why tests log in with "pw-" + getNickname().
		final String unique = name + (++members) + "x" + System.nanoTime() % 100000;
		PPCore.getInstance().register(cb, unique + "@mail.example", unique, "pw-" + unique);
		final Member m = cb.ok().getMember();
		// Waits separately for isLoggedIn, so callers only get the member once PPCore reports the
		// session.
		waitFor(() -> PPCore.getInstance().isLoggedIn());
		return m;
	}

	/** Records what an ApiCallback heard. */
	public static class Cb<T> implements ApiCallback<T> {
		/**
		 * Volatile because callbacks may run on another thread than the waiting test; each handler
		 * writes done last, so a reader that sees done also sees value or error.
		 */
		public volatile boolean done;
		public volatile boolean alreadyRunning;
		public volatile T value;
		public volatile Throwable error;

		public void onPrepare() {
		}

		public void onSuccess(final T v) {
			value = v;
			done = true;
		}

		public void onError(final Throwable t) {
			error = t;
			done = true;
		}

		public void onAlreadyRunning() {
			alreadyRunning = true;
			done = true;
		}

		/** Waits for success and gives the value. */
		public T ok() {
			waitFor(() -> done);
			if (error != null) {
				throw new AssertionError("failed", error);
			}
			// A callback that only heard onAlreadyRunning has no error, so that case is caught
			// separately here.
			assertTrue(!alreadyRunning);
			return value;
		}

		/** Waits for failure and gives the error. */
		public Throwable fails() {
			waitFor(() -> done);
			assertNull(value);
			assertNotNull(error);
			return error;
		}
	}
}
