package com.syledex.android.mvc;

import android.app.Dialog;
import android.os.AsyncTask;

/**
 * Runs an AsyncWorker: execute() on a pool thread, then callback(result) on the UI thread. A
 * failure in either goes to failed(e), also on the UI thread. The dialog, if any, is shown while
 * the worker runs.
 */
abstract class WorkerTask<T> extends AsyncTask<Void, Void, Object> {

	private final AsyncWorker<T> worker;
	private final Dialog dialog;

	WorkerTask(AsyncWorker<T> worker, Dialog dialog) {
		this.worker = worker;
		this.dialog = dialog;
	}

	void start() {
		if (dialog != null) {
			dialog.show();
		}
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			return worker.execute();
		} catch (Exception e) {
			return new Failure(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result instanceof Failure) {
			failed(((Failure) result).exception);
			return;
		}
		try {
			worker.callback((T) result);
		} catch (Exception e) {
			failed(e);
		}
	}

	abstract void failed(Exception e);

	private static class Failure {
		final Exception exception;

		Failure(Exception exception) {
			this.exception = exception;
		}
	}
}
