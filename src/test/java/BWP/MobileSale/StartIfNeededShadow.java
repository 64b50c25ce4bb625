package BWP.MobileSale;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric leaves Activity.startActivityIfNeeded unrecorded. For the standard launch mode the
 * app uses, the system starts a new instance, as startActivityForResult does.
 */
@Implements(Activity.class)
public class StartIfNeededShadow extends ShadowActivity {
    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
        realActivity.startActivityForResult(intent, requestCode);
        return true;
    }
}
