package com.brareno.core.model.purchase;

/**
 * A product of an app.
 */
public class AppProduct extends ProductBase {
}
