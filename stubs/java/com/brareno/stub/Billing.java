package com.brareno.stub;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app stores and payment gateways (Google Play, T store, Yeepay, Tenpay, MOP,
 * the card behind an ID payment): every purchase is unpaid until a test marks it paid. A paid id
 * settles only the one purchase that first claims it.
 */
public class Billing {
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final Map<String, String> claims = new ConcurrentHashMap<String, String>();

	/** Marks one purchase paid, by the id the store or gateway knows it by: tid, orderId, payId or trxId. */
	public void markPaid(final String purchase) {
		paid.add(purchase);
	}

	/** True when paidId is paid and purchaseKey is the purchase that first claimed it. */
	boolean settles(final String paidId, final String purchaseKey) {
		return paidId != null && paid.contains(paidId)
				&& purchaseKey.equals(claims.computeIfAbsent(paidId, k -> purchaseKey));
	}
}
