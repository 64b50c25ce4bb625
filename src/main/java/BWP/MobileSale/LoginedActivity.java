/*
 * Base of the screens a user reaches after logging in on LoginActivity.
 */
package BWP.MobileSale;

import android.app.Activity;

public class LoginedActivity extends Activity {
}
