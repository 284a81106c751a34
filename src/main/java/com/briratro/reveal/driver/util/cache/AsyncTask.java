package com.briratro.reveal.driver.util.cache;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own background task, used like android.os.AsyncTask: onPreExecute runs on the
 * calling thread, doInBackground on a worker of an Executor, and onProgressUpdate,
 * onPostExecute or onCancelled on the main looper. Each instance runs once.
 * <p>
 * execute() uses a shared pool of worker threads (not one serial thread), so a task that blocks
 * on another task's get(), as DriverApp.isInForeground does, cannot wait on itself.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncTask #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

    private static Handler mainHandler;

    private final FutureTask<Result> future;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean taskInvoked = new AtomicBoolean();
    private volatile Status status = Status.PENDING;
    private Params[] params;

    public AsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                taskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException | Error e) {
                    cancelled.set(true);
                    throw e;
                } finally {
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // A task cancelled before its worker started still reports onCancelled.
                if (!taskInvoked.get()) {
                    postResult(null);
                    return;
                }
                // As android.os.AsyncTask: a failure in doInBackground is thrown on the worker.
                try {
                    get();
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (InterruptedException | java.util.concurrent.CancellationException e) {
                    // cancelled: onCancelled reports it
                }
            }
        };
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void postResult(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    /**
     * Called from doInBackground; the values reach onProgressUpdate on the main looper unless the
     * task has been cancelled.
     */
    @SuppressWarnings("unchecked")
    protected final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    /**
     * @throws IllegalStateException when the task is already running or has finished
     */
    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status.name().toLowerCase());
        }
        status = Status.RUNNING;
        onPreExecute();
        this.params = params;
        executor.execute(future);
        return this;
    }
}
