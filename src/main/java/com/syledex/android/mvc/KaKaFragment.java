/*
 * Base fragment that runs AsyncWorkers through WorkerTask with an optional progress dialog. A
 * failed worker's exception is routed to overridable tip and handler hooks, as in the activity
 * base. The fragment also keeps one reusable processing dialog that subclasses show and hide.
 */
package com.syledex.android.mvc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.RemoteServerException;
import com.syledex.core.android.rpc.RpcException;

/**
 * Base fragment: runs AsyncWorkers like KaKaDroidFragmentActivity, with the failure hooks here.
 */
public class KaKaFragment extends Fragment {

	private Dialog processingIndicator;

	public <T> void executeTask(AsyncWorker<T> worker) {
		executeTask(worker, true);
	}

	public <T> void executeTask(AsyncWorker<T> worker, boolean showDialog) {
		// showAsyncProgressDialog only builds the dialog; WorkerTask receives it, or null when
		// showDialog is false.
		new WorkerTask<T>(worker, showDialog ? showAsyncProgressDialog() : null) {
			@Override
			void failed(Exception e) {
				// The fragment may have left its activity while the worker ran.
				if (getActivity() != null) {
					handleTaskException(e);
				}
			}
		}.start();
	}

	void handleTaskException(Exception e) {
		LogUtils.e(getClass().getName(), String.valueOf(e), e);
		// Connectivity is checked first, so with no network every failure, timeouts included,
		// shows the network tip.
		if (!KaKaApplication.isNetworkAvailable(getActivity())) {
			showNetworkUnavailableTip();
		} else if (KaKaDroidFragmentActivity.isTimeout(e) || KaKaDroidFragmentActivity.isTimeout(e.getCause())) {
			showRequestTimeoutTip();
		} else if (e instanceof RpcException) {
			handleRpcException((RpcException) e);
		} else if (e instanceof RemoteServerException) {
			handleRemoteServerException((RemoteServerException) e);
		} else {
			handleUnknownException(e);
		}
	}

	protected Dialog showAsyncProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		return dialog;
	}

	protected void showProcessingIndicator() {
		// The dialog is created once on first use and then reused, so repeated calls show the same
		// dialog.
		if (processingIndicator == null) {
			processingIndicator = showAsyncProgressDialog();
		}
		processingIndicator.show();
	}

	protected void hideProcessingIndicator() {
		// Does nothing when the indicator was never created or is already hidden.
		if (processingIndicator != null && processingIndicator.isShowing()) {
			processingIndicator.dismiss();
		}
	}

	protected void makeToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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
		// Unlike the activity base, an RPC failure here is only logged and not shown to the user.
		LogUtils.e(getClass().getName(), e.getMessage() + ": " + e.getDescription(), e);
	}

	protected void handleRemoteServerException(RemoteServerException e) {
		makeToast(String.valueOf(e.getMessage()));
	}

	protected void handleUnknownException(Exception e) {
		makeToast(String.valueOf(e));
	}
}
