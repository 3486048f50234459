package com.brareno.core.model.purchase;

/**
 * Whether a product is used up or kept.
 */
public enum ProductLifeType {
	CONSUMABLE, NONCONSUMABLE
}
