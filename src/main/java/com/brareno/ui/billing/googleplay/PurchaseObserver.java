package com.brareno.ui.billing.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.internal.Consts;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Receives billing callbacks. The post methods deliver the callbacks through
 * the given {@link Handler}.
 */
public abstract class PurchaseObserver {
	private static final String TAG = "PurchaseObserver";

	private final Activity mActivity;
	private final Handler mHandler;
	private Method mStartIntentSender;
	/**
	 * Reused on every launch. The slot order must match START_INTENT_SENDER_SIG: the sender, the
	 * fill-in intent, then three int arguments passed as 0.
	 */
	private Object[] mStartIntentSenderArgs = new Object[5];
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] { IntentSender.class, Intent.class, int.class,
			int.class, int.class };

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
		initCompatibilityLayer();
	}

	/**
	 * Looks up startIntentSender on the activity's runtime class by reflection. If it is absent or
	 * the lookup is denied, the field stays null and startBuyPageActivity sends the pending intent
	 * itself.
	 */
	private void initCompatibilityLayer() {
		try {
			mStartIntentSender = mActivity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
		} catch (SecurityException e) {
			mStartIntentSender = null;
		} catch (NoSuchMethodException e) {
			mStartIntentSender = null;
		}
	}

	public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent, Throwable error) {

		// A non-null error stops the launch; it is only logged.
		if (error != null) {
			Log.e(TAG, "check signing, permission.", error);
			return;
		}

		if (mStartIntentSender != null) {
			try {
				// This implements the method call:
				// mActivity.startIntentSender(pendingIntent.getIntentSender(),
				// intent, 0, 0, 0);
				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				mStartIntentSenderArgs[1] = intent;
				mStartIntentSenderArgs[2] = Integer.valueOf(0);
				mStartIntentSenderArgs[3] = Integer.valueOf(0);
				mStartIntentSenderArgs[4] = Integer.valueOf(0);
				// A failure here is only logged; no callback reports it.
				mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
			} catch (Exception e) {
				Log.e(TAG, "error starting activity", e);
			}
		} else {
			// startIntentSender is not available; send the pending intent directly.
			try {
				pendingIntent.send(mActivity, 0 /* code */, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.e(TAG, "error starting activity", e);
			}
		}
	}

	/**
	 * Called with the response to a purchase request.
	 */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	/**
	 * Called with the verified purchases whose state changed.
	 */
	public abstract void onPurchaseStateChange(ArrayList<Security.VerifiedPurchase> vp);

	/**
	 * Called with whether billing is supported.
	 */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * Posts onPurchaseStateChange to the handler.
	 */
	public void postPurchaseStateChange(final ArrayList<Security.VerifiedPurchase> vp) {
		// The callback runs on the handler's thread, not the caller's. The same list object is
		// handed over, so changes made to it before the callback runs are seen.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(vp);
			}
		});
	}

	/**
	 * Posts onPurchaseStateChangeStarted to the handler.
	 */
	public void purchaseStateStarted() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChangeStarted();
			}
		});
	}

	/**
	 * Called when the confirm request has finished.
	 */
	public abstract void onConfirmRequestFinished(final GoogleIAPResult iapResult);

	/**
	 * Posts onConfirmRequestFinished to the handler.
	 */
	public void postConfirmRequestFinished(final GoogleIAPResult iapResult) {
		Log.w(TAG, "PurchaseObserver:postConfirmRequestFinished calling");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.w(TAG, "PurchaseObserver:postConfirmRequestFinished run()");
				onConfirmRequestFinished(iapResult);
			}
		});
	}

	/**
	 * Called when processing of a purchase state change starts.
	 */
	public abstract void onPurchaseStateChangeStarted();

	/**
	 * Called when processing of the given purchases failed.
	 */
	public abstract void onPurchaseStateFailed(final ArrayList<Security.VerifiedPurchase> purchases, final Throwable t);

	/**
	 * Posts onPurchaseStateFailed to the handler.
	 */
	public void purchaseStateFailed(final ArrayList<Security.VerifiedPurchase> purchases, final Throwable t) {
		Log.w(TAG, "PurchaseObserver:postConfirmRequestFailed calling");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.w(TAG, "PurchaseObserver:onConfirmRequestFailed run()");
				onPurchaseStateFailed(purchases, t);
			}
		});
	}

	/**
	 * There is no post method for this one, so it runs on whatever thread calls it.
	 */
	public abstract void onFailedToGetGoogleIAPRequestInfo(Throwable t);

}
