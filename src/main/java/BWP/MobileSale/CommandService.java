package BWP.MobileSale;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.LinkedList;

public class CommandService extends Service {

    public interface Command{
        void Execute() throws Exception;
        String getName();
    }

    class BackgroundTask extends AsyncTask<Void ,Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            Command command ;
            while (!isCancelled()){
                synchronized (mCommands){
                    command=mCommands.poll();
                }
                if(command==null)
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                else
                try {
                    command.Execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    BackgroundTask mTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static LinkedList<Command> mCommands= new LinkedList<Command>();

    public static void AddCommand(Command command){
        synchronized (mCommands){
            mCommands.add(command);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Its loop runs until the service is destroyed, so it gets a pool thread rather than the
        // serial executor that the app's other AsyncTasks wait on.
        mTask = new BackgroundTask();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // The loop ends after its current command; the next onCreate starts a new one, which takes
        // the commands still queued.
        mTask.cancel(false);
        super.onDestroy();
    }
}
