package com.syledex.android.mvc;

/**
 * A background task: execute() runs off the UI thread, callback(result) on it.
 */
public interface AsyncWorker<T> {

	T execute() throws Exception;

	void callback(T result) throws Exception;
}
