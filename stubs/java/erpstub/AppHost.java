/*
 * Stand-in for a device: starts the app under Robolectric, its host here. It starts the ERP
 * stand-in on 127.0.0.1, opens the launcher named by the manifest's MAIN/LAUNCHER entry, sets the
 * server address through the login screen's address dialog, logs in as the README's user and
 * draws the login and main screens to target/login.png and target/main.png. Run it with
 * mvn -q test -Dtest=AppHost
 */
package erpstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        ErpServer server = new ErpServer();
        String uri = server.start("127.0.0.1", 0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();

            login.findViewById(id("Button_SetUrl")).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(id("EditText_Url"))).setText(uri);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            ((EditText) login.findViewById(id("EditText_Username"))).setText("zhangsan");
            ((EditText) login.findViewById(id("EditText_Password"))).setText("123456");
            draw(login, "target/login.png");
            login.findViewById(id("Button_OK")).performClick();
            Intent main = null;
            for (long end = System.currentTimeMillis() + 15000; main == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                main = shadowOf(login).getNextStartedActivity();
            }
            if (main == null) throw new AssertionError(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            Activity home = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
                    .asSubclass(Activity.class), main).setup().get();
            draw(home, "target/main.png");
            System.out.println("Logged in as zhangsan at " + uri + "; screens drawn to target/login.png and target/main.png");
        } finally {
            server.stop();
        }
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static void draw(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
