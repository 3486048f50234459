/*
 * Starts AsyncTasks from the handler's thread after checking RunningTasks.
 */
package com.brareno.core.internal.asynctask;

import android.os.AsyncTask;
import android.os.Handler;

/**
 * Starts tasks from the given handler's thread on the shared thread pool, so that they may run
 * beside each other. A tagged task whose name is already running is not started: it hears
 * onAlreadyRunning instead.
 */
public final class TaskExecutor {
	private TaskExecutor() {
	}

	public static <P, R> AsyncTask<P, Integer, R> execute(final Handler handler,
			final AsyncTask<P, Integer, R> task, final P param) {
		// The name is claimed here, before anything is posted, so two calls in a row cannot both
		// start a task of that name.
		if (task instanceof TaggedApiTask && !RunningTasks.add((TaggedApiTask<?, ?>) task)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					((TaggedApiTask<?, ?>) task).notifyAlreadyRunning();
				}
			});
			// Returns the same task, never started, so the return value does not show whether it
			// was refused.
			return task;
		}
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// Posted so that executeOnExecutor, and with it onPreExecute, runs on the
				// handler's thread.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
			}
		});
		return task;
	}
}
