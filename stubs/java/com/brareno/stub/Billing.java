package com.brareno.stub;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app stores and payment gateways (Google Play, T store, Yeepay, Tenpay, MOP,
 * the card behind an ID payment): every purchase is unpaid until a test marks it paid.
 */
public class Billing {
	private final Set<String> paid = ConcurrentHashMap.newKeySet();

	/** Marks one purchase paid, by the id the store or gateway knows it by: tid, orderId, payId or trxId. */
	public void markPaid(final String purchase) {
		paid.add(purchase);
	}

	boolean isPaid(final String purchase) {
		return purchase != null && paid.contains(purchase);
	}
}
