/*
 * Drives the SDK end to end under Robolectric against a local PlatformServer: it points the QA
 * address at that server, starts PPCore, registers, logs in and prints each member. Every SDK call
 * gets a Result callback, which stores its value or error in the shared answer field, and await
 * then pumps the main looper until that field is set. Because there is only one answer slot, each
 * call must be awaited before the next call is made. await clears the slot, so the login waits for
 * its own answer and not the register's.
 */
package com.brareno.example;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, run under Robolectric: start the stand-in platform server, init the SDK,
 * register, log in and print the member that the server returned.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {
	/**
	 * Holds the last callback's value or Throwable; null means no answer yet, so await keeps
	 * looping.
	 */
	private Object answer;

	@Test
	public void run() throws Exception {
		final PlatformServer server = new PlatformServer().start();
		// ApiServer.getUrl looks up brareno.api.qa each time it is called, so with this set and
		// targetServer at QA, every request goes to the local server.
		System.setProperty("brareno.api.qa", server.url());
		final PPConfig config = new PPConfig(7);
		config.targetServer = PPConfig.ApiServer.QA;
		PPCore.init(RuntimeEnvironment.getApplication(), config, new Handler(Looper.getMainLooper()),
				new PPStatusListener() {
					public void onLogout() {
					}

					public void onSnsConnectStatusChanged(SnsService type, boolean connected) {
					}

					public void onMemberInfoChanged(Member member) {
					}

					public void onNicknameChanged(String nickname) {
					}

					public void onProfileImageChanged() {
					}
				});
		final PPCore core = PPCore.getInstance();
		core.register(new Result<RegisterResult>(), "ann@mail.example", "ann", "secret");
		System.out.println("registered: " + describe(((RegisterResult) await()).getMember()));
		core.login(new Result<Member>(), "ann@mail.example", "secret", false, "example-game");
		System.out.println("logged in: " + describe((Member) await()));
		server.stop();
	}

	private static String describe(final Member m) {
		return "member " + m.getMemberId() + " " + m.getNickname() + " <" + m.getEmail() + ">";
	}

	/** Runs the main looper, where the SDK's callbacks arrive, until one has answered. */
	private Object await() throws Exception {
		// There is no time limit: the loop ends only after onSuccess or onError has set answer.
		while (answer == null) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		final Object a = answer;
		answer = null;
		if (a instanceof Throwable) {
			throw new Exception((Throwable) a);
		}
		return a;
	}

	private class Result<T> extends ApiCallbackAdapter<T> {
		@Override
		public void onSuccess(final T value) {
			answer = value;
		}

		@Override
		public void onError(final Throwable t) {
			answer = t;
		}
	}
}
