package BWP.MobileSale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import erpstub.ErpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;

import BWP.MobileSale.Config.ServerConfig;
import BWP.MobileSale.Util.ConfigUtil;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = new ErpServer();
        String uri = server.start("127.0.0.1", 0);
        ServerConfig config = new ServerConfig(org.robolectric.RuntimeEnvironment.getApplication());
        config.setServerUri(uri);
        ConfigUtil.Save(config);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            assertTrue("still busy", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void loginOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.EditText_Username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.EditText_Password)).setText("123456");
        login.findViewById(R.id.Button_OK).performClick();
        settle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main);
    }
}
