package com.calteto.pro.utils.caching;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task that runs doInBackground on an executor and delivers its result on the main thread,
 * to onPostExecute, or to onCancelled once cancel has been called.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

	public static final Executor EXECUTOR = Executors.newCachedThreadPool();

	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private volatile TaskStatus status = TaskStatus.PENDING;
	private volatile boolean cancelled = false;
	private volatile Thread worker;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
	}

	/**
	 * Starts the task; a task runs only once, so a second call throws IllegalStateException.
	 */
	public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
		if (status != TaskStatus.PENDING) {
			throw new IllegalStateException("The task has already been executed.");
		}
		status = TaskStatus.RUNNING;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				worker = Thread.currentThread();
				final Result result = doInBackground(params);
				worker = null;
				// Clears an interrupt that cancel may have raised on this pooled thread.
				Thread.interrupted();
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						status = TaskStatus.FINISHED;
						if (cancelled) {
							onCancelled(result);
						} else {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}

	public final TaskStatus getStatus() {
		return status;
	}

	/**
	 * Marks the task cancelled; with mayInterruptIfRunning a running doInBackground is also
	 * interrupted. Returns false when the task has already finished.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (status == TaskStatus.FINISHED) {
			return false;
		}
		cancelled = true;
		Thread running = worker;
		if (mayInterruptIfRunning && running != null) {
			running.interrupt();
		}
		return true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
