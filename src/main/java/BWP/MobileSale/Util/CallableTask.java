/*
 * Runs a screen's server work off the UI thread. execute shows a wait dialog with the given text
 * (none when it is empty), runs call() on a pool thread, then back on the UI thread closes the
 * dialog and either calls successUI() or shows the error's message. An execute while the task is
 * still running is ignored. Nothing of the screen is touched before execute, so a task may be
 * built in an Activity field initialiser, and once the screen is finishing its UI is left alone.
 */
package BWP.MobileSale.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Callable;

public abstract class CallableTask implements Callable<Object> {
	private static final String TAG = "CallableTask";

	private final Activity mOwner;
	private final String mWaitMessage;
	private boolean mIsRunning = false;
	private ProgressDialog mDialog;

	public CallableTask(Activity owner, String waitMessage) {
		mOwner = owner;
		mWaitMessage = waitMessage;
	}

	@Override
	public abstract Object call() throws Exception;

	/**
	 * Runs on the UI thread after call() returned normally.
	 */
	protected void successUI() {
	}

	public void execute() {
		if (mIsRunning) {
			Log.w(TAG, "重复任务");
			return;
		}
		mIsRunning = true;
		if (!StringUtil.IsNullOrEmpty(mWaitMessage)) {
			mDialog = ProgressDialog.show(mOwner, null, mWaitMessage, true);
		}
		// The pool, not the serial executor, so a long-running AsyncTask elsewhere cannot hold
		// this one back.
		new Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class Task extends AsyncTask<Void, Void, Exception> {
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				call();
				return null;
			} catch (Exception e) {
				Log.w(TAG, e);
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			mIsRunning = false;
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			if (mOwner.isFinishing()) {
				return;
			}
			if (error == null) {
				successUI();
			} else {
				DialogUtil.Alert(mOwner, error.getMessage() != null ? error.getMessage() : error.toString());
			}
		}
	}
}
