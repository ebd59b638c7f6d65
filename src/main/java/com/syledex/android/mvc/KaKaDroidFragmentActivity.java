package com.syledex.android.mvc;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.RemoteServerException;
import com.syledex.core.android.rpc.RpcException;

/**
 * Base screen: runs AsyncWorkers off the UI thread and routes their failures to the hooks below,
 * which screens override.
 */
public class KaKaDroidFragmentActivity extends FragmentActivity {

	public <T> void executeTask(AsyncWorker<T> worker) {
		executeTask(worker, true);
	}

	/**
	 * @param showDialog whether the progress dialog of showAsyncProgressDialog() shows while the
	 *        worker runs
	 */
	public <T> void executeTask(AsyncWorker<T> worker, boolean showDialog) {
		new WorkerTask<T>(worker, showDialog ? showAsyncProgressDialog() : null) {
			@Override
			void failed(Exception e) {
				handleTaskException(e);
			}
		}.start();
	}

	/** Sends a failed worker's exception to the hook that matches it. */
	void handleTaskException(Exception e) {
		LogUtils.e(getClass().getName(), String.valueOf(e), e);
		if (!KaKaApplication.isNetworkAvailable(this)) {
			showNetworkUnavailableTip();
		} else if (isTimeout(e) || isTimeout(e.getCause())) {
			showRequestTimeoutTip();
		} else if (e instanceof RpcException) {
			handleRpcException((RpcException) e);
		} else if (e instanceof RemoteServerException) {
			handleRemoteServerException((RemoteServerException) e);
		} else {
			handleUnknownException(e);
		}
	}

	static boolean isTimeout(Throwable e) {
		return e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException;
	}

	/** The dialog shown while a worker runs; not shown yet. */
	protected Dialog showAsyncProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		return dialog;
	}

	protected void makeToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void makeToast(int resourceId) {
		makeToast(getString(resourceId));
	}

	protected void showRequestTimeoutTip() {
		makeToast("请求超时，请稍后重试");
	}

	protected void showNetworkUnavailableTip() {
		makeToast("网络不可用，请检查网络连接");
	}

	protected void handleRpcException(RpcException e) {
		makeToast(e.getDescription() != null ? e.getDescription() : e.getMessage());
	}

	protected void handleRemoteServerException(RemoteServerException e) {
		makeToast(String.valueOf(e.getMessage()));
	}

	protected void handleUnknownException(Exception e) {
		makeToast(String.valueOf(e));
	}
}
