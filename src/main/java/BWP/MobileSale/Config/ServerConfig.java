/*
 * Keeps the server URI and moves it to and from SharedPreferences under the key "ServerUri",
 * through the GetValues and SetValues hooks of ConfigBase.
 */
package BWP.MobileSale.Config;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerConfig extends ConfigBase {

	private String mServerUri;
	public ServerConfig(Context context) {
		super(context,"");
	}

	@Override
	public void GetValues(SharedPreferences store) {
		// A missing key reads as an empty string.
		mServerUri = store.getString("ServerUri", "");
	}

	@Override
	public void SetValues(SharedPreferences.Editor store) {
		store.putString("ServerUri", this.getServerUri());
	}

	public String getServerUri() {
		return mServerUri;
	}

	public void setServerUri(String value) {
		this.mServerUri = value;
	}

}
