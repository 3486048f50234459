/*
 * Base for API calls run as an AsyncTask. Subclasses implement doRequest, which runs on the
 * background thread with the first execute argument, or null if there is none. A result reaches
 * callback.onSuccess through onPostExecute. Any Throwable from doRequest, or the optional timeout,
 * is stored in error and the task is cancelled, so onCancelled reports it through handleError.
 * handleError logs by error type, notifies PPCore of expired tokens and passes the error to
 * callback.onError; callback.onPrepare runs first, on the UI thread.
 */
package com.brareno.core.internal.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public abstract class ApiAsyncTask<Result, Param> extends AsyncTask<Param, Integer, Result> {
    protected final ApiCallback<Result> callback;
    /**
     * Written by the worker thread or the timeout runnable and read on the UI thread, so it is
     * held in an AtomicReference.
     */
    private AtomicReference<Throwable> error = new AtomicReference<Throwable>(null);
    private int timeoutMillis;

    public ApiAsyncTask(ApiCallback<Result> callback) {
        this.callback = callback;
        this.timeoutMillis = 0;
    }

    private Integer getTimeout() {
        return this.timeoutMillis;
    }

    private void handleError(Throwable throwable) {
        if (throwable instanceof RequestFailException) {
            Log.w("pplus", "Request Failed:" + ((RequestFailException) throwable).statusLine, throwable);
        } else if (throwable instanceof ApiFailException) {
            ErrorCode code = ((ApiFailException) throwable).resultCode;
            Log.w("pplus", "API failed:" + code.code + ":" + code.name(), throwable);
        } else {
            Log.w("pplus", "Task execution failed:" + throwable.getClass(), throwable);
        }
        if (throwable instanceof TokenExpiredException) {
            PPCore.getInstance().notifyTokenExpired();
        }
        // Connection timeouts are reported as the library's TimeoutException, so callers see the
        // same type as the timer produces.
        if (throwable instanceof ConnectTimeoutException) {
            throwable = new TimeoutException(throwable);
        }
        this.callback.onError(throwable);
    }

    protected abstract Result doRequest(Param param) throws PPException, JSONException;

    @Override
    protected Result doInBackground(Param... parameters) {
        Throwable th;
        // If the timer fires first, it records a TimeoutException and interrupts the worker, and
        // onCancelled reports that error instead of a plain cancel.
        final Runnable timeoutRunnable = new Runnable() {
            public final void run() {
                Log.w("pplus", "TimoutAsyncTask: request timeout");
                error.set(new TimeoutException());
                cancel(true);
            }
        };
        try {
            if (timeoutMillis > 0) {
                PPCore.getInstance().getHandler().postDelayed(timeoutRunnable, timeoutMillis);
            }
            if (parameters != null && parameters.length > 0) {
                return doRequest(parameters[0]);
            }
            return doRequest(null);
        } catch (Throwable throwable) {
            th = throwable;
        } finally {
            // The timer is removed whether doRequest returned or threw, so a late timer run cannot
            // cancel a finished task.
            if (timeoutMillis > 0) {
                PPCore.getInstance().getHandler().removeCallbacks(timeoutRunnable);
            }
        }
        error.set(th);
        // Cancelling sends delivery to onCancelled instead of onPostExecute, and that is where the
        // stored error gets reported.
        cancel(true);
        return null;
    }

    @Override
    protected void onCancelled() {
        Throwable throwable = this.error.get();
        // With no stored error, the task was cancelled from outside, so it is reported as a
        // TaskCanceledException.
        if (throwable == null) {
            throwable = new TaskCanceledException();
        }
        handleError(throwable);
    }

    @Override
    protected void onPostExecute(Result result) {
        Throwable throwable = this.error.get();
        if (throwable == null) {
            this.callback.onSuccess(result);
        } else {
            handleError(throwable);
        }
    }

    @Override
    protected void onPreExecute() {
        this.callback.onPrepare();
        super.onPreExecute();
    }
}
