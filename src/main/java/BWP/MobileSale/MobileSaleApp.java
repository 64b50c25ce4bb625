/*
 * Starts the rpc library once per process: the Android platform services first, since every
 * library class logs through them, then RpcFacade, which reads the server address from the
 * preferences and starts the session ping.
 */
package BWP.MobileSale;

import android.app.Application;
import android.os.StrictMode;

import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.platform.AndroidPlatform;
import org.dalvivel.jsonrpc.platform.Platform;

public class MobileSaleApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Several screens call the server on the UI thread.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		Platform.init(new AndroidPlatform(this));
		if (!RpcFacade.isInited()) {
			RpcFacade.init(getString(R.string.app_name));
		}
	}
}
