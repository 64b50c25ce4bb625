/*
 * Checks, in the background, whether the server holds a different client version, and posts a
 * notification that opens ClientUpdateActivity when it does. Each start command launches a
 * CheckUpdateTask. Its background thread runs CheckUpdate, which clears any earlier update
 * notification, asks the server for its version and compares it with Utils.CurrentVersion.
 */
package BWP.MobileSale;

import BWP.MobileSale.Util.ConfigUtil;
import BWP.MobileSale.Util.StringUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;

public class UpdateService extends Service {
	/**
	 * The notification is cancelled first, so a stale notice goes away when the versions now
	 * match.
	 */
	private void CheckUpdate() throws JsonRpcException {
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel("MobileSaler", 0);
		String uri = ConfigUtil.getServerUri(this);
		// With no server URI configured, the check is skipped and no notice is shown.
		if (!StringUtil.IsNullOrEmpty(uri)) {
			String method = "/Sale/Sale/Rpcs/MobileSaleClientRpc/GetAndroidClientVerion";
			Long serverVersion = (Long) RpcFacade.rpcCall(method);
			// serverVersion is unboxed for the comparison. A null reply throws, and the task logs
			// it. Any difference posts the notice, whether the server is newer or older:
			// 2017082410 against 2017090100 notifies, and so does the reverse.
			if (serverVersion != Utils.CurrentVersion) {
				Intent intent = new Intent(this, ClientUpdateActivity.class);// 点击后启动的Activity
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
				Notification notification = new Notification();
				notification.icon = R.drawable.ic_launcher;
				notification.setLatestEventInfo(this, "管理系统有不同客户端更新,点击下载", String.format("当前:%s,服务器:%s", Utils.CurrentVersion, serverVersion),
						contentIntent);
				// The tag and id match the cancel above, so there is never more than one update
				// notice.
				mNM.notify("MobileSaler", 0, notification);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The RPC would block, so it runs on an AsyncTask thread rather than on the service's main
		// thread.
		new CheckUpdateTask().execute();

		return super.onStartCommand(intent, flags, startId);
	}

	class CheckUpdateTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any failure, whether network, cast or null, is printed and dropped; the check
				// then just produces no notice.
				CheckUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}
	}
}
