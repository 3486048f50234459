/*
 * Has one method for each way an auto-login can end: success, failure, or a step the member must
 * take first.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

/**
 * Hears how an auto-login ended, and what the member must do when it could not finish.
 */
public interface AutologinCallback {
	void onPasswdNeeded(String email, String nickname, String profileImgUrl);

	void onMemberMergeNeeded(String email, String nickname, String profileImgUrl);

	void onFail(Throwable t);

	void onFailedToCertifyAdultAldanex();

	void onAdultAuthRequired(Member member);

	void onLoginSuccess(Member member);
}
