/*
 * Drives the PPAldanexLogin screen against the PartnerServer stub. signIn starts the screen,
 * fetches the authorize page its WebView loaded with a query naming the user, and feeds the
 * redirect Location back to the WebView client as a browser would. The tests then check the terms
 * dialog, the activity result carrying ALDANEX, revoking of the token on cancel or pause, and the
 * error and adult-only dialogs. The server sits in a static field, started once and shared by all
 * tests. The screen and token fields are replaced on every signIn.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldanex.stub.PartnerServer;
import com.brareno.TestSupport;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.dialog.PPAldanexLogin;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The partner sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class PartnerSignInTest {
	private static PartnerServer partner;
	private ActivityController<PPAldanexLogin> screen;
	private String token;

	/** Starts the screen and answers the partner's page as the user named by query, agreeing first if asked. */
	private PPAldanexLogin signIn(final boolean adultCheck, final String query, final boolean agree) throws Exception {
		final PPConfig config = new PPConfig(TestSupport.APP_ID);
		config.adultAuthRequired = adultCheck;
		TestSupport.init(config);
		// Started on first use with kim as an adult and lee as not.
		if (partner == null) {
			partner = new PartnerServer().start();
			partner.addUser("kim", true);
			partner.addUser("lee", false);
		}
		// The property is set before the screen is built so its partner calls go to the stub.
		System.setProperty("aldanex.connect.url", partner.url());
		screen = Robolectric.buildActivity(PPAldanexLogin.class).setup();
		// The WebView is read from the latest dialog's private mWebView field.
		final WebView web = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mWebView");
		// The query is appended to the URL the WebView loaded.
		final HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&" + query)
				.openConnection();
		// Redirects are not followed, so the Location header keeps the token or error in its
		// fragment.
		page.setInstanceFollowRedirects(false);
		final String to = page.getHeaderField("Location");
		// The agree URL is delivered first, as when the user accepts on the partner's page.
		if (agree) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://secure.m.portal.example/Oauth2/agree");
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to);
		// Turning '#' into '?' lets Uri read the fragment as a query; on an error there is no
		// access_token and token becomes null.
		token = Uri.parse(to.replace('#', '?')).getQueryParameter("access_token");
		return screen.get();
	}

	private static void assertEnded(final Activity a, final int result) {
		// Waits, since the activity finishes only after asynchronous work.
		TestSupport.waitFor(a::isFinishing);
		assertEquals(result, shadowOf(a).getResultCode());
		assertEquals(SnsService.ALDANEX, shadowOf(a).getResultIntent().getSerializableExtra("SNS"));
	}

	private static String shown() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void approveAfterEulaSignsInWithTheToken() throws Exception {
		final PPAldanexLogin a = signIn(true, "user=kim", true);
		final ViewGroup links = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		final StringBuilder shown = new StringBuilder();
		// Reads eight views, four per row in two rows, with i / 4 picking the row and i % 4 the
		// view; a space goes in before the fifth so the rows join into one sentence.
		for (int i = 0; i < 8; i++) {
			final TextView t = (TextView) ((ViewGroup) links.getChildAt(i / 4)).getChildAt(i % 4);
			shown.append(i == 4 ? " " : "").append(t.getText());
		}
		assertEquals("Accept the Terms of Service, Privacy Policy and Location Terms to continue.", shown.toString());
		((ViewGroup) links.getChildAt(0)).getChildAt(1).performClick();
		// The click on the second view of the first row is expected to start PPEula for a result,
		// which the test builds, finishes and hands back through receiveResult.
		final ShadowActivity.IntentForResult eula = shadowOf(a).getNextStartedActivityForResult();
		final PPEula page = Robolectric.buildActivity(PPEula.class, eula.intent).setup().get();
		page.finish();
		shadowOf(a).receiveResult(eula.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEnded(a, Activity.RESULT_OK);
		// The stub's token is expected in the new member's nickname, after "aldanex_".
		assertEquals("aldanex_" + token, PPCore.getInstance().getLoginMember().getNickname());
		final long member = PPCore.getInstance().getLoginMember().getMemberId();
		// The stub gives kim the same token again, and this second sign-in, with no adult check
		// and no agreement, must reach the same member.
		assertEnded(signIn(false, "user=kim", false), Activity.RESULT_OK);
		assertEquals(member, PPCore.getInstance().getLoginMember().getMemberId());
	}

	@Test
	public void cancelOrLeavingRevokes() throws Exception {
		final PPAldanexLogin a = signIn(false, "user=lee", true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEnded(a, Activity.RESULT_CANCELED);
		// Cancelling must get the token revoked at the partner; pausing the screen must do the
		// same for the next sign-in.
		TestSupport.waitFor(() -> partner.revoked(token));
		signIn(false, "user=kim", true);
		screen.pause();
		TestSupport.waitFor(() -> partner.revoked(token));
	}

	@Test
	public void declineCancelsAndOtherErrorsShowTheirCode() throws Exception {
		// deny=1 declines and ends cancelled, while an unknown user's error code OAUTH2.300 is
		// shown in a dialog.
		assertEnded(signIn(false, "user=kim&deny=1", false), Activity.RESULT_CANCELED);
		signIn(false, "user=nobody", false);
		assertEquals("Sign-in failed (OAUTH2.300).", shown());
	}

	@Test
	public void notAdultShowsItsDialogAndAFailedCheckCancels() throws Exception {
		signIn(true, "user=lee", false);
		TestSupport.waitFor(() -> shown().equals("This game is for adults only."));
		final PPAldanexLogin a = signIn(true, "user=kim", true);
		// Under the "/down" prefix the stub answers every call with an error status, so the adult
		// check after the positive click fails and the screen cancels.
		System.setProperty("aldanex.connect.url", partner.url() + "/down");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEnded(a, Activity.RESULT_CANCELED);
	}
}
