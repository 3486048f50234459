package com.brareno.core.model.purchase;

/**
 * A game-currency product.
 */
public class VaProduct extends ProductBase {
}
