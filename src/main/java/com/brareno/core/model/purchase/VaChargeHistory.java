/*
 * One change to a game-currency account: the account id, the cash, point and mileage amounts
 * involved and a free-text reason, all exposed through getters only.
 */
package com.brareno.core.model.purchase;

/**
 * A change of a game-currency account.
 */
public class VaChargeHistory {
	private long accountId;
	private long cash;
	private long point;
	private long mileage;
	private String reason;

	public long getAccountId() {
		return accountId;
	}

	public long getCash() {
		return cash;
	}

	public long getPoint() {
		return point;
	}

	public long getMileage() {
		return mileage;
	}

	public String getReason() {
		return reason;
	}
}
