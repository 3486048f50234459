package com.brareno.stub;

/**
 * Stand-in platform server: the handlers of Scores, leaderboards and achievements (J6, J7).
 */
final class ScoreHandlers {
	private ScoreHandlers() {
	}

	static void register(final PlatformServer s) {
	}
}
