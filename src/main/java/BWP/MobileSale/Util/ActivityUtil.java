/*
 * Shortcuts for screens: find a view, hand a result back and close, and open another screen.
 */
package BWP.MobileSale.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

public class ActivityUtil {

	public static View Find(Activity activity, int id) {
		return activity.findViewById(id);
	}

	public static Button FindButton(Activity activity, int id) {
		return (Button) activity.findViewById(id);
	}

	/**
	 * Returns data to the screen that started this one, as an accepted result, and closes.
	 */
	public static void Finish(Activity activity, Intent data) {
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	public void Go(Context context, Class<?> activityClass) {
		context.startActivity(new Intent(context, activityClass));
	}

	public void Go(View view, Class<?> activityClass) {
		Go(view.getContext(), activityClass);
	}
}
