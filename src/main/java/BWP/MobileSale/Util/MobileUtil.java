/*
 * Returns the line-one phone number reported by the TelephonyManager obtained from the given
 * Context.
 */
package BWP.MobileSale.Util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MobileUtil {
	
	public static String GetPhoneNumber(Context context){
        TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
        
        return tm.getLine1Number();
	}
}
