/*
 * Getter-only record of a store product id, its tid and whether it is paid.
 */
package com.brareno.core.internal.model;

/**
 * A T store product as verified by the platform.
 */
public class ProductModel {
	private String storeProductId;
	private String tid;
	private boolean paid;

	public String getStoreProductId() {
		return storeProductId;
	}

	public String getTid() {
		return tid;
	}

	public boolean isPaid() {
		return paid;
	}
}
