/*
 * Stores a Context in a static field, so every instance shares the last one set.
 */
package BWP.MobileSale.Util;

import android.content.Context;

public class ContextUtil {
	
	static Context current;
	public void setContext(Context context)
	{
		current = context;
	}
}
