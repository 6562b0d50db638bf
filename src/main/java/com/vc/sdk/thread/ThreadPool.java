/*
 * Wraps a ThreadPoolExecutor so that each submitted Job runs inside a Worker, which is at once the
 * job's Runnable, its Future and its JobContext. The worker runs the job unless it was cancelled
 * first, then stores the result under its own lock and wakes threads blocked in get(). After that
 * it calls the optional listener on the pool thread.
 */
package com.vc.sdk.thread;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs on a small pool of worker threads; jobs queue up in submission order.
 */
public class ThreadPool {
	private static final String TAG = "ThreadPool";

	public interface Job<T> {
		public T run(JobContext jc);
	}

	public interface JobContext {
		boolean isCancelled();
	}

	private final ThreadPoolExecutor executor;

	public ThreadPool(int coreThreads, int maxThreads) {
		// Because the queue is unbounded, jobs wait in it once coreThreads are busy instead of
		// starting extra threads; idle threads above the core count end after 10 seconds.
		executor = new ThreadPoolExecutor(coreThreads, maxThreads, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public <T> Future<T> submit(Job<T> job) {
		return submit(job, null);
	}

	public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
		Worker<T> w = new Worker<T>(job, listener);
		executor.execute(w);
		return w;
	}

	private static class Worker<T> implements Runnable, Future<T>, JobContext {
		private final Job<T> job;
		private final FutureListener<T> listener;
		private volatile boolean cancelled;
		private boolean done;
		private T result;

		Worker(Job<T> job, FutureListener<T> listener) {
			this.job = job;
			this.listener = listener;
		}

		@Override
		public void run() {
			T r = null;
			// A job cancelled before it starts is skipped and completes with null. Cancelling
			// while it runs only sets the flag, which the job can poll through isCancelled().
			if (!cancelled) {
				try {
					r = job.run(this);
				} catch (Throwable ex) {
					Log.w(TAG, "Exception in running a job", ex);
				}
			}
			// Result and done are published under the same monitor that get() waits on, so a
			// waiter always sees the result; a job that threw leaves r as null.
			synchronized (this) {
				result = r;
				done = true;
				notifyAll();
			}
			// The listener runs after waiters have been released, still on the pool thread.
			if (listener != null) {
				listener.onFutureDone(this);
			}
		}

		@Override
		public void cancel() {
			cancelled = true;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public synchronized boolean isDone() {
			return done;
		}

		@Override
		public synchronized T get() {
			// The loop guards against spurious wakeups. An interrupt ends the wait with null, even
			// if the job finishes later.
			while (!done) {
				try {
					wait();
				} catch (InterruptedException e) {
					Log.w(TAG, "get interrupted", e);
					return null;
				}
			}
			return result;
		}
	}
}
