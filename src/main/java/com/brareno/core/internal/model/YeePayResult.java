package com.brareno.core.internal.model;

/**
 * The state of a Yeepay payment.
 */
public class YeePayResult {
	private String payId;
	private boolean paid;

	public String getPayId() {
		return payId;
	}

	public boolean isPaid() {
		return paid;
	}
}
