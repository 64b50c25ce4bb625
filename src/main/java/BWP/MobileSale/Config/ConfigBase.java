/*
 * Base of the app's settings objects. Each subclass moves its fields to and from one
 * SharedPreferences file through GetValues and SetValues; ConfigUtil drives both. The file is
 * looked up only when getStore is called, so a settings object may be created in an Activity field
 * initialiser, before the Activity has a usable Context. An empty name means the default
 * preferences, which the rpc library reads too.
 */
package BWP.MobileSale.Config;

import BWP.MobileSale.Util.StringUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class ConfigBase {

	private final Context mContext;
	private final String mName;

	public ConfigBase(Context context, String name) {
		mContext = context;
		mName = name;
	}

	public abstract void GetValues(SharedPreferences store);

	public abstract void SetValues(SharedPreferences.Editor store);

	public SharedPreferences getStore() {
		if (StringUtil.IsNullOrEmpty(mName))
			return PreferenceManager.getDefaultSharedPreferences(mContext);
		return mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
	}
}
