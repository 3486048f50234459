package com.brareno.core.model;

/**
 * The social networks a member can link.
 */
public enum SnsService {
	FB, TWT, ALDANEX
}
