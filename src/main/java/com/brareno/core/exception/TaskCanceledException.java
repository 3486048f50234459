/*
 * A PPException with no message or cause; callers can tell it apart only by its type.
 */
package com.brareno.core.exception;

public class TaskCanceledException extends PPException {
	public TaskCanceledException() {
	}
}
