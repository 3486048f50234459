/*
 * Holds ResponseCode, which lists the store billing outcomes; enum ordinals follow this
 * declaration order.
 */
package com.brareno.ui.internal;

public final class Consts {
	private Consts() {
	}

	/** The answers of the store's billing service. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
