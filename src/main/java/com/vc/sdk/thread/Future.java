package com.vc.sdk.thread;

/**
 * The result of a job submitted to a ThreadPool.
 */
public interface Future<T> {
	/**
	 * Only marks the job. A job already running sees the mark through JobContext.isCancelled().
	 */
	public void cancel();

	public boolean isCancelled();

	public boolean isDone();

	/** Waits for the job to finish and returns its result (null if it failed or was cancelled). */
	public T get();
}
