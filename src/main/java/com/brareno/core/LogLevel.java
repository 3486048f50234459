/*
 * Each level carries an int that rises with severity, from 2 for VERBOSE to 6 for ERROR.
 */
package com.brareno.core;

/**
 * Log levels, lowest first: a level logs what is at or above it.
 */
public enum LogLevel {
	VERBOSE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6);

	public final int logLevel;

	LogLevel(final int logLevel) {
		this.logLevel = logLevel;
	}
}
