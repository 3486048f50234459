/*
 * Given to PPCore.init; it hears when the session ends or when the member's info, SNS links,
 * nickname or profile image change.
 */
package com.brareno.core;

import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;

/**
 * Tells the game about changes to the session and the logged-in member.
 */
public interface PPStatusListener {
	void onLogout();

	void onSnsConnectStatusChanged(SnsService type, boolean connected);

	void onMemberInfoChanged(Member member);

	void onNicknameChanged(String nickname);

	void onProfileImageChanged();
}
