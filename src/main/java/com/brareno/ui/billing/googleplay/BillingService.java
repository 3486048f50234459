/*
 * Namespace for RequestPurchase, an immutable pair of a store product id and the developer payload
 * sent with that purchase request; it cannot be instantiated.
 */
package com.brareno.ui.billing.googleplay;

public final class BillingService {
	private BillingService() {
	}

	/** A purchase asked of the store. */
	public static class RequestPurchase {
		public final String productId;
		public final String developerPayload;

		public RequestPurchase(final String productId, final String developerPayload) {
			this.productId = productId;
			this.developerPayload = developerPayload;
		}
	}
}
