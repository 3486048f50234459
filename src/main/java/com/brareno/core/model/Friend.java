package com.brareno.core.model;

/**
 * A friend of the member.
 */
public class Friend extends BasicMember {
}
