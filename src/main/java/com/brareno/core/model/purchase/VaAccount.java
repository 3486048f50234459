/*
 * Read-only view of one game-currency account: its id and its cash, point and mileage balances,
 * reached through getters only.
 */
package com.brareno.core.model.purchase;

/**
 * A member's game-currency account.
 */
public class VaAccount {
	private long accountId;
	private long cash;
	private long point;
	private long mileage;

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
}
