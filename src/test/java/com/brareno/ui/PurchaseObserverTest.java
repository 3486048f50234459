/*
 * Checks that a PurchaseObserver subclass hears purchaseStateStarted, postPurchaseStateChange and
 * purchaseStateFailed only when the handler's looper runs, and in the order they were called. It
 * also checks that startBuyPageActivity starts the buy page's IntentSender only when no exception
 * is passed.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.billing.googleplay.BillingService;
import com.brareno.ui.billing.googleplay.PurchaseObserver;
import com.brareno.ui.billing.googleplay.Security;
import com.brareno.ui.internal.Consts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game's PurchaseObserver. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseObserverTest {
	@Test
	public void postsOnItsHandlerAndLaunchesBuyPage() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object> heard = new ArrayList<>();
		// The subclass records what three callbacks hear and ignores the rest.
		final PurchaseObserver o = new PurchaseObserver(activity, new Handler(Looper.getMainLooper())) {
			public void onRequestPurchaseResponse(BillingService.RequestPurchase r, Consts.ResponseCode c) {
			}

			public void onPurchaseStateChange(ArrayList<Security.VerifiedPurchase> vp) {
				heard.add(vp.get(0).orderId);
			}

			public void onBillingSupported(boolean supported) {
			}

			public void onConfirmRequestFinished(GoogleIAPResult r) {
			}

			public void onPurchaseStateChangeStarted() {
				heard.add("started");
			}

			public void onPurchaseStateFailed(ArrayList<Security.VerifiedPurchase> p, Throwable t) {
				heard.add(t.getMessage());
			}

			public void onFailedToGetGoogleIAPRequestInfo(Throwable t) {
			}
		};
		final ArrayList<Security.VerifiedPurchase> vp = new ArrayList<>();
		// The third argument, "o1", is the orderId the state-change callback records.
		vp.add(new Security.VerifiedPurchase("n1", "11", "o1", 1L, "p"));
		o.purchaseStateStarted();
		o.postPurchaseStateChange(vp);
		o.purchaseStateFailed(vp, new Exception("declined"));
		// Nothing is heard yet, because all three were posted to the main-looper handler.
		assertTrue(heard.isEmpty());
		// Running the queued messages delivers them in call order.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("started", "o1", "declined"), heard);

		final PendingIntent buy = PendingIntent.getActivity(activity, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
		// With an exception given, no IntentSender is started; with null, the buy page's sender is
		// started.
		o.startBuyPageActivity(buy, new Intent(), new Exception("unsigned"));
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		o.startBuyPageActivity(buy, new Intent(), null);
		assertEquals(buy.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
	}
}
