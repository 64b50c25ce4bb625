/*
 * Helpers for resource lookup, null-or-empty tests, null-tolerant conversion to text and parsing
 * decimal amounts.
 */
package BWP.MobileSale.Util;

import android.content.Context;

import java.math.BigDecimal;

public class StringUtil {
	/*
	获取字符串表示
	*/
	public String GetResource(Context context, int id)
	{
		return context.getString(id);
	
	}
	public static Boolean IsNullOrEmpty(String str)
	{
		Boolean result = false;
		
		if(str == null)
			result = true;
		else if(str.length() == 0)
			result = true;
		
		return result;
		
	}
	public static String ToString(Object object)
	{
		if(object == null)
			return "";
		// Null became an empty string above; anything else gives the object's toString text.
		return String.format("%s", object);
		
	}
	public static BigDecimal ParseMoney(String strValue)
	{
		// Null or empty text yields null instead of a parse error; other non-numeric text still
		// makes BigDecimal throw.
		if (IsNullOrEmpty(strValue)) return null;
		
		return new BigDecimal(strValue);	
		
		
	}

}
