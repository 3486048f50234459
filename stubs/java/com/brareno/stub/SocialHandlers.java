package com.brareno.stub;

/**
 * Stand-in platform server: the handlers of Member profile, friends and messages (J3, J4, J5).
 */
final class SocialHandlers {
	private SocialHandlers() {
	}

	static void register(final PlatformServer s) {
	}
}
