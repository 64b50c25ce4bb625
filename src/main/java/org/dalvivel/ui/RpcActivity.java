/*
 * Base activity that runs one RPC call at a time in the background and holds off the options menu
 * and the back key while the call runs. onCreate turns on the title-bar progress feature, creates
 * the Handler and calls onMyCreate only when RpcFacade reports it is initialised; otherwise it
 * finishes the activity. RpcTask subclasses supply doExecute, and execute starts a private
 * AsyncTask whose callbacks forward to the RpcTask. The shared mCurrentTask field marks a call in
 * flight until endExecute clears it, and failures are kept in mError and shown in an alert.
 */
package org.dalvivel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;

public abstract class RpcActivity extends Activity {

    private static final String TAG = "RpcActivity";
    /**
     * Non-null from execute until endExecute, and this is the only flag the menu, back key and
     * wait dialog check.
     */
    private AsyncTask<?, ?, ?> mCurrentTask;
    protected Handler mHandler;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this runs
        // ahead of onMyCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        mHandler = new Handler();
        if (initRpcFacade()) {
            onMyCreate(savedInstanceState);
        }
    }

    protected void onMyCreate(Bundle savedInstanceState) {
    }

    /**
     * Subclasses may override this. Returning false after finish() keeps onMyCreate from running.
     */
    protected boolean initRpcFacade() {
        final boolean inited;
        if (!RpcFacade.isInited()) {
            finish();
            inited = false;
        } else {
            inited = true;
        }
        return inited;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean result;
        // Returning false keeps the menu from opening while a call is in flight.
        if (isRpcExecuting()) {
            final String msg = "正在和服务器交互，请稍候";
            showToast(msg, Toast.LENGTH_SHORT);
            result = false;
        } else {
            result = super.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    /**
     * Final so the in-flight check cannot be bypassed; subclasses change back handling through
     * myOnBackPressed.
     */
    @Override
    public final void onBackPressed() {
        if (isRpcExecuting()) {
            final String msg = "正在和服务器交互，请稍候再返回";
            showToast(msg, Toast.LENGTH_SHORT);
        } else {
            myOnBackPressed();
        }
    }

    private boolean isRpcExecuting() {
        return mCurrentTask != null;
    }

    protected void myOnBackPressed() {
        super.onBackPressed();
    }

    protected final void alert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected final void showToast(String text, int duration) {
        final Toast toast = Toast.makeText(getApplicationContext(), text, duration);
        toast.show();
    }

    protected abstract class RpcTask<Params, Result>
            implements View.OnClickListener {

        private ProgressDialog mDialog;
        protected Exception mError;

        /**
         * A failure is stored and turned into cancel(false), so AsyncTask calls onCancelled
         * instead of onPostExecute, and onCancelled shows the alert. The background thread is not
         * interrupted.
         */
        protected Result doInBackground(Params... params) {
            Result res;
            try {
                res = doExecute(params);
            } catch (Exception ex) {
                mError = ex;
                mCurrentTask.cancel(false);
                res = null;
            }
            return res;
        }

        private void onCancelled() {
            endExecute();
            if (mError != null) {
                Log.w(TAG, mError);
                alert(mError.getMessage());
            }
        }

        protected void onPostExecute(Result result) {
            endExecute();
        }

        protected void onPreExecute() {
            getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            // 延迟200ms后显示等待对话框
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWaitDialog();
                }
            }, 200);
        }

        @Override
        public final void onClick(View v) {
            // Lets a task be set directly as a button's click listener; it passes no parameters.
            execute((Params[]) null);
        }

        public final void execute(Params... args) {
            // A second request while one is running is dropped, and mError is reset so an earlier
            // failure is not reported again.
            if (!isRpcExecuting()) {
                mError = null;
                // Stored before the background run starts, since a failing call cancels it there.
                Task task = new Task();
                mCurrentTask = task;
                task.execute(args);
            } else {
                Log.w(TAG, "Another rpc task is executing, ignore rpc request");
            }
        }

        private void showWaitDialog() {
            if (isRpcExecuting()) {
                final String msg = "请稍候...";
                mDialog = ProgressDialog.show(RpcActivity.this, null, msg, true);
            }
        }

        private void endExecute() {
            // Runs on both the success and the failure path, and clearing mCurrentTask re-enables
            // the menu and the back key.
            getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mCurrentTask = null;
        }

        protected abstract Result doExecute(Params... params) throws JsonRpcException;

        /**
         * A new AsyncTask is created for each execute because an AsyncTask instance can run only
         * once.
         */
        private final class Task extends AsyncTask<Params, Void, Result> {

            @Override
            protected Result doInBackground(Params... params) {
                return RpcTask.this.doInBackground(params);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                RpcTask.this.onCancelled();
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                RpcTask.this.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                RpcTask.this.onPreExecute();
            }
        }
    }
}
