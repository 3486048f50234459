package com.brareno.core.model.purchase;

/**
 * What the game hands Google Play for a purchase.
 */
public class GoogleIAPRequest {
	private String storeId;
	private String tid;
	private String payload;

	public String getStoreId() {
		return storeId;
	}

	public String getTid() {
		return tid;
	}

	public String getPayload() {
		return payload;
	}
}
