package com.brareno.stub;

/**
 * Stand-in platform server: the handlers of Game currency, products, payments and store purchases (J12, J13, J14).
 */
final class ShopHandlers {
	private ShopHandlers() {
	}

	static void register(final PlatformServer s) {
	}
}
