package com.brareno.core.model;

/**
 * A payment transaction.
 */
public class Payment {
	private String tid;
	private long productId;
	private String status;

	public String getTid() {
		return tid;
	}

	public long getProductId() {
		return productId;
	}

	public String getStatus() {
		return status;
	}
}
