/*
 * Reads settings objects from their store and writes them back, and reads the server address kept
 * by ServerConfig.
 */
package BWP.MobileSale.Util;

import BWP.MobileSale.Config.ConfigBase;
import BWP.MobileSale.Config.ServerConfig;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigUtil {

	public static void Fill(ConfigBase config) {
		config.GetValues(config.getStore());
	}

	/**
	 * commit rather than apply, so listeners such as the rpc library's see the new values before
	 * this returns.
	 */
	public static void Save(ConfigBase config) {
		SharedPreferences.Editor editor = config.getStore().edit();
		config.SetValues(editor);
		editor.commit();
	}

	public static String getServerUri(Context context) {
		ServerConfig config = new ServerConfig(context);
		Fill(config);
		return config.getServerUri();
	}
}
