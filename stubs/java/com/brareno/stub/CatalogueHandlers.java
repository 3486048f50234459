package com.brareno.stub;

/**
 * Stand-in platform server: the handlers of Quests, cloud storage, apps, notices, banners, push and the marble game (J8, J9, J10, J15, J16).
 */
final class CatalogueHandlers {
	private CatalogueHandlers() {
	}

	static void register(final PlatformServer s) {
	}
}
