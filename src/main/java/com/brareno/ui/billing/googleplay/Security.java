/*
 * Namespace for VerifiedPurchase, an immutable record of one purchase notification.
 */
package com.brareno.ui.billing.googleplay;

public final class Security {
	private Security() {
	}

	/** A purchase whose signature was checked. */
	public static class VerifiedPurchase {
		public final String notificationId;
		public final String productId;
		public final String orderId;
		public final long purchaseTime;
		public final String developerPayload;

		/**
		 * All five values are fixed here: notification, product and order ids, the purchase time
		 * as given by the caller, and the developer payload.
		 */
		public VerifiedPurchase(final String notificationId, final String productId, final String orderId,
				final long purchaseTime, final String developerPayload) {
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}
	}
}
