/*
 * ApiAsyncTask that carries a tag and a task name, and removes itself from RunningTasks just
 * before its result or error is delivered. notifyAlreadyRunning lets the caller report a duplicate
 * run to the callback.
 */
package com.brareno.core.internal.asynctask;

import com.brareno.core.ApiCallback;

public abstract class TaggedApiTask<Result, Param> extends ApiAsyncTask<Result, Param> {
    private String tag = null;

    public TaggedApiTask(ApiCallback<Result> callback) {
        super(callback);
    }

    public final void notifyAlreadyRunning() {
        this.callback.onAlreadyRunning();
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return this.tag;
    }

    public abstract String getTaskName();

    @Override
    protected void onCancelled() {
        RunningTasks.remove(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Result result) {
        RunningTasks.remove(this);
        super.onPostExecute(result);
    }
}
