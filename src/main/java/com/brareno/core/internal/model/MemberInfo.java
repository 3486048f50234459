/*
 * Adds only the feeling text to BasicMember; FriendInfo extends it with nothing more.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;

/**
 * A member as other members see it.
 */
public class MemberInfo extends BasicMember {
	private String feeling;

	public String getFeeling() {
		return feeling;
	}
}
