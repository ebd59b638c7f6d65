package com.prirarix.location.LSA.app;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One-shot hand-over of a reply from the reader thread to the caller waiting for it.
 */
public class Post<T> {

	private final CountDownLatch done = new CountDownLatch(1);
	private volatile T value;

	public void set(T value) {
		this.value = value;
		done.countDown();
	}

	/**
	 * Waits up to timeoutMs for set; the scheduler releases the wait when the time is up.
	 * Returns null on timeout.
	 */
	public T get(int timeoutMs, ScheduledExecutorService scheduler) throws InterruptedException {
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		}, timeoutMs, TimeUnit.MILLISECONDS);
		done.await();
		return value;
	}
}
