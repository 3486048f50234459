/*
 * A registry keyed by task name, which TaskExecutor consults so that two tasks with the same name
 * never run together.
 */
package com.brareno.core.internal.asynctask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tagged tasks that are running now, one for each task name.
 */
public final class RunningTasks {
	private static final Map<String, TaggedApiTask<?, ?>> tasks = new ConcurrentHashMap<String, TaggedApiTask<?, ?>>();

	private RunningTasks() {
	}

	/** Records task as running; false when a task of that name already runs. */
	static boolean add(final TaggedApiTask<?, ?> task) {
		// putIfAbsent claims the name atomically, so of two tasks racing for it only one sees
		// true.
		return tasks.putIfAbsent(task.getTaskName(), task) == null;
	}

	public static void remove(final TaggedApiTask<?, ?> task) {
		// Removes the entry only if it maps to this task, so a refused task cannot evict the
		// running one.
		tasks.remove(task.getTaskName(), task);
	}
}
