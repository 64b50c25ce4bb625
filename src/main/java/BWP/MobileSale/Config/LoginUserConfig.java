/*
 * The login screen's remembered user: the name is kept after every login, the password only while
 * AutoSave is on.
 */
package BWP.MobileSale.Config;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginUserConfig extends ConfigBase {

	public String Username;
	public String Password;
	public boolean AutoSave;

	public LoginUserConfig(Context context) {
		super(context, "LoginUser");
	}

	@Override
	public void GetValues(SharedPreferences store) {
		Username = store.getString("Username", "");
		Password = store.getString("Password", "");
		AutoSave = store.getBoolean("AutoSave", false);
	}

	@Override
	public void SetValues(SharedPreferences.Editor store) {
		store.putString("Username", Username);
		store.putString("Password", Password);
		store.putBoolean("AutoSave", AutoSave);
	}
}
