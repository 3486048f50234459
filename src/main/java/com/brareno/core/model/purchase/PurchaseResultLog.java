/*
 * Holds one purchase record: the buy id, the bought product's id and, once setProduct is called,
 * the product itself.
 */
package com.brareno.core.model.purchase;

/**
 * A purchased item.
 */
public class PurchaseResultLog {
	private long buyId;
	private long productId;
	private AppProduct product;

	public long getBuyId() {
		return buyId;
	}

	public long getProductId() {
		return productId;
	}

	public AppProduct getProduct() {
		return product;
	}

	public void setProduct(final AppProduct product) {
		this.product = product;
	}
}
