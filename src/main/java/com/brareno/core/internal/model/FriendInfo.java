package com.brareno.core.internal.model;

/**
 * A friend's profile, as the member sees it.
 */
public class FriendInfo extends MemberInfo {
}
