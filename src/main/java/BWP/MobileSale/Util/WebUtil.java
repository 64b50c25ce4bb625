/*
 * Opens a URL by starting an ACTION_VIEW intent from the given activity, so the system picks a
 * handler.
 */
package BWP.MobileSale.Util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebUtil {
	
	public void View(Activity activity, String url)
	{
		
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		activity.startActivity(intent);

	}

}
