/*
 * Holds the app's client version number and shared instances of the helper classes as public
 * static fields.
 */
package BWP.MobileSale;

import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.ConfigUtil;
import BWP.MobileSale.Util.DbUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.StringUtil;
import BWP.MobileSale.Util.WebUtil;

public class Utils {
	// 当前版本
	public static long CurrentVersion = 2017082410L;
	// 局部工具
	public static DialogUtil DialogUtil = new DialogUtil();
	public static StringUtil StringUtil = new StringUtil();
	public static WebUtil WebUtil = new WebUtil();
	public static ActivityUtil ActivityUtil = new ActivityUtil();
	public static ConfigUtil ConfigUtil = new ConfigUtil();

	// 数据库
	public static DbUtil DbUtil = new DbUtil();
}
