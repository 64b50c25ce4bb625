/*
 * Runs a subclass's call() once on an AsyncTask worker thread, calling onTaskPreExecute on the UI
 * thread before it and either onTaskPostExecute or onTaskCancelled after it. mIsRunning is set in
 * execute() and cleared only by those two finishing callbacks, so a second execute() before the
 * run ends logs a warning and does nothing. An exception from call() is printed and the post hook
 * still runs.
 */
package BWP.MobileSale;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Callable;

public abstract class  BackRunTask implements  Callable<Object>{
    final String tag="BackRunTask";

    Boolean mIsRunning=false;

    protected void onTaskPreExecute(){}
    protected void onTaskPostExecute(){}
    protected void onTaskCancelled(){}

    public void execute(){
        if(mIsRunning){
            Log.w(tag, "重复任务");
            System.out.println("重复任务");
            return;
        }
        mIsRunning=true;
        new Task().execute();
    }

    class Task extends AsyncTask<Void ,Void ,Void>
    {
        @Override
        protected Void doInBackground(Void... params) {

            try {
                call();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mIsRunning=false;
            onTaskCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mIsRunning=false;
            onTaskPostExecute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onTaskPreExecute();
        }
    }
}
