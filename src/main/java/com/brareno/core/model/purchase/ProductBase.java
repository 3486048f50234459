package com.brareno.core.model.purchase;

/**
 * What app products and game-currency products share.
 */
public class ProductBase {
	/** The kinds of product; productPayType is sent as the product type. */
	public enum ProductType {
		APP("app"), VCASH("vcash");

		public final String productPayType;

		ProductType(final String productPayType) {
			this.productPayType = productPayType;
		}
	}

	private long productId;
	private String name;
	private long price;
	private String category;
	private ProductLifeType productPayType;

	public long getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public long getPrice() {
		return price;
	}

	public String getCategory() {
		return category;
	}

	public ProductLifeType getProductPayType() {
		return productPayType;
	}
}
