package com.brareno.core.model.purchase;

/**
 * A Google Play purchase as verified by the platform.
 */
public class GoogleIAPResult {
	private String orderId;
	private String productId;
	private boolean granted;

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public boolean isGranted() {
		return granted;
	}
}
