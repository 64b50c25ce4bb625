package BWP.MobileSale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import erpstub.ErpServer;

import org.dalvivel.jsonrpc.JsonRpcCallback;
import org.dalvivel.jsonrpc.RpcFacade;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestCase {

    /**
     * Gathers every text under the content view and keeps only those starting with two spaces, the
     * form all expected icon labels take. List order is kept, so the assertions also check the
     * order the icons are laid out in.
     */
    private static List<String> icons(MainActivity main) {
        List<String> labels = texts(main.getWindow().getDecorView().findViewById(android.R.id.content));
        labels.removeIf(t -> !t.startsWith("  "));
        return labels;
    }

    @Test
    public void loginOpensMainScreenWithTheIconsTheRolesAllow() {
        // login() signs in the user whose password the changePassword test later finds to be
        // 123456.
        MainActivity main = login();
        assertEquals(Arrays.asList("  手机订单", "  销售出库", "  退货登记", "  门店日结", "  手机调货单", "  门店留货单",
                "  收付捷支付", "  用户消息", "  修改密码"), icons(main));

        // A second user, lisi, gets four of the nine labels, which shows the icons follow the
        // logged-in user's roles.
        MainActivity fewer = next(typeLogin("lisi", "654321"), MainActivity.class);
        assertEquals(Arrays.asList("  退货登记", "  手机调货单", "  用户消息", "  修改密码"), icons(fewer));
    }

    @Test
    public void loginRemembersTheUserAndWithAutoSaveThePassword() {
        // Each buildActivity call stands for reopening the app, so only what the screen saved
        // survives into the next instance.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.CheckBox_AutoSave)).setChecked(true);
        type(login, R.id.EditText_Username, "zhangsan");
        type(login, R.id.EditText_Password, "123456");
        click(login, R.id.Button_OK);

        // With AutoSave checked, both the user name and the password come back on the next screen.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", text(login, R.id.EditText_Username));
        assertEquals("123456", text(login, R.id.EditText_Password));
        ((CheckBox) login.findViewById(R.id.CheckBox_AutoSave)).setChecked(false);
        type(login, R.id.EditText_Username, "lisi");
        type(login, R.id.EditText_Password, "654321");
        click(login, R.id.Button_OK);

        // With AutoSave unchecked, the user name is still remembered but the password field comes
        // back empty.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("lisi", text(login, R.id.EditText_Username));
        assertEquals("", text(login, R.id.EditText_Password));
    }

    @Test
    public void wrongPasswordIsRefusedAndLoginStays() {
        LoginActivity login = typeLogin("zhangsan", "wrong");
        // A refused login shows an error dialog and neither finishes the screen nor starts another
        // activity.
        assertEquals("用户名或密码错误", dialogMessage());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private void changePassword(MainActivity main, String old, String new1, String new2) {
        // Clears earlier dialogs so that dialog() finds the one this click opens, not a leftover
        // message box.
        ShadowAlertDialog.reset();
        main.imageChangepwd.performClick();
        // All three inputs must mask what is typed.
        List<EditText> inputs = edits(dialog().getWindow().getDecorView());
        for (EditText input : inputs) {
            assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        // The inputs are taken in order as old password, new password and repeated new password.
        inputs.get(0).setText(old);
        inputs.get(1).setText(new1);
        inputs.get(2).setText(new2);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void changePassword() {
        MainActivity main = login();
        // Each bad case gets its own message, and only the third call, with a correct old password
        // and matching new ones, changes it.
        changePassword(main, "123456", "abc", "abd");
        assertEquals("二次输入的新密码不同", dialogMessage());
        changePassword(main, "bad", "abc", "abc");
        assertEquals("旧密码不正确", dialogMessage());
        changePassword(main, "123456", "abc", "abc");
        assertEquals("您的密码修改成功", dialogMessage());

        // After the change the server refuses 123456 and accepts abc, so the new password was
        // stored on the server.
        typeLogin("zhangsan", "123456");
        assertEquals("用户名或密码错误", dialogMessage());
        assertNotNull(next(typeLogin("zhangsan", "abc"), MainActivity.class));
    }

    @Test
    public void serverAddressSetOnLoginScreenIsUsedByTheNextCall() throws Exception {
        // A second server takes a free port (port 0), and stopping the default one makes the first
        // login attempt fail with no activity started.
        ErpServer other = new ErpServer();
        String otherUri = other.start("127.0.0.1", 0);
        server.stop();
        try {
            LoginActivity login = typeLogin("zhangsan", "123456");
            assertNull(shadowOf(login).getNextStartedActivity());

            login.findViewById(R.id.Button_SetUrl).performClick();
            EditText url = (EditText) dialog().findViewById(R.id.EditText_Url);
            // The address dialog opens showing the address in use.
            assertEquals(serverUri, url.getText().toString());
            // The address typed is the other server's URI without its last character; login then
            // reaching MainActivity shows calls go to that server.
            url.setText(otherUri.substring(0, otherUri.length() - 1));
            answer(AlertDialog.BUTTON_POSITIVE);
            click(login, R.id.Button_OK);
            next(login, MainActivity.class);
        } finally {
            other.stop();
            server.start("127.0.0.1", 0);
        }
    }

    @Test
    public void asyncCallWhoseReloginIsRefusedGetsTheError() throws Exception {
        login();
        // The replacement server keeps the same port so the app's stored address still reaches it.
        int port = URI.create(serverUri).getPort();
        server.stop();
        server = new ErpServer();
        // The new server's first user gets a different password, so the credentials the app logged
        // in with no longer match.
        server.data.getJSONArray("users").getJSONObject(0).put("password", "changed");
        server.start("127.0.0.1", port);
        AtomicReference<Throwable> error = new AtomicReference<>();
        RpcFacade.asyncRpcCall(new JsonRpcCallback<Object>() {
            public void onError(Throwable e) {
                error.set(e);
            }

            public void onResult(Object result) {
            }
        }, "/MainSystem/MainSystem/Auth/Ping");
        // asyncRpcCall reports through the callback, so the test waits until onError has stored a
        // Throwable before checking it.
        waitFor(() -> error.get() != null);
        // The expected error is the login-refused message rather than anything specific to Ping.
        assertEquals("用户名或密码错误", error.get().getMessage());
    }
}
