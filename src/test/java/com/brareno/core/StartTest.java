/*
 * Checks that a second TestSupport.init keeps the old UDID and that PPCore's log level follows
 * PPConfig's optional logLevel. It also checks that an ApiAsyncTask started with no parameter runs
 * doRequest and hands its result to the callback.
 */
package com.brareno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brareno.TestSupport;
import com.brareno.TestSupport.Cb;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.asynctask.ApiAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void udidStaysAcrossInitsAndLogLevelFollowsConfig() {
		final String udid = TestSupport.init().getOldUdid();
		assertNotNull(udid);
		// With the default config, WARN is logged and INFO is not.
		assertFalse(PPCore.isLoggable(LogLevel.INFO));
		assertTrue(PPCore.isLoggable(LogLevel.WARN));

		final PPConfig verbose = new PPConfig(TestSupport.APP_ID);
		verbose.optionalConfig.logLevel = LogLevel.INFO;
		// Reinitialising with INFO switches logging on and replaces the stored config.
		final PPCore core = TestSupport.init(verbose);
		assertEquals(udid, core.getOldUdid());
		assertTrue(PPCore.isLoggable(LogLevel.INFO));
		assertEquals(verbose, core.getConfig());
	}

	@Test
	public void taskRunsWithoutParameters() {
		TestSupport.init();
		final Cb<String> done = new Cb<String>();
		// Void as the parameter type lets execute be called with no arguments; doRequest ignores
		// its param.
		new ApiAsyncTask<String, Void>(done) {
			@Override
			protected String doRequest(final Void param) {
				return "ran";
			}
		}.execute();
		assertEquals("ran", done.ok());
	}
}
