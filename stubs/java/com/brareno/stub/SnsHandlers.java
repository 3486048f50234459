package com.brareno.stub;

/**
 * Stand-in platform server: the handlers of SNS links (J11).
 */
final class SnsHandlers {
	private SnsHandlers() {
	}

	static void register(final PlatformServer s) {
	}
}
