package BWP.MobileSale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import BWP.MobileSale.Config.ServerConfig;
import BWP.MobileSale.Util.ConfigUtil;
import erpstub.ErpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts the ERP stand-in on a free loopback port, points the app at it, and drives screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartIfNeededShadow.class)
public abstract class AppTestCase {
    /**
     * Subclasses edit server.data to shape what the app receives, and may stop and restart the
     * server mid-test.
     */
    protected ErpServer server;
    /**
     * Kept so a test can restart the server on the same port the app was configured with.
     */
    protected String serverUri;

    @Before
    public void startServer() throws Exception {
        server = new ErpServer();
        // Port 0 lets the system pick a free port; start returns the URI the app must use.
        serverUri = server.start("127.0.0.1", 0);
        ServerConfig config = new ServerConfig(RuntimeEnvironment.getApplication());
        config.setServerUri(serverUri);
        // Saved before any screen is built, so every activity the test opens talks to this server.
        ConfigUtil.Save(config);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until no task is waiting on the server and nothing more is queued. */
    protected static void settle() {
        // Each pass runs everything queued on the main looper; a ProgressDialog still showing
        // means a request is still in flight on another thread, so the pass reports not done and
        // waitFor sleeps and tries again.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            }
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // A fifteen-second deadline; the assertion fails the test instead of hanging when the
        // condition never holds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The 10 ms sleep gives background threads time to post their results, and the
                // idle after it runs those posts on the main looper before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the login screen so callers can read what it started next, or what it showed when
     * login did not go through.
     */
    protected static LoginActivity typeLogin(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.EditText_Username, user);
        type(login, R.id.EditText_Password, password);
        click(login, R.id.Button_OK);
        return login;
    }

    protected static MainActivity login() {
        return login("zhangsan", "123456");
    }

    protected static MainActivity login(String user, String password) {
        // Follows the start the login screen made; next fails the test when login started nothing
        // or a screen other than MainActivity.
        return next(typeLogin(user, password), MainActivity.class);
    }

    /** Logs in and taps the main screen's icon with the given label. */
    protected static <T extends Activity> T openFromMain(String label, Class<T> type) {
        return open(login(), label, type);
    }

    protected static <T extends Activity> T open(MainActivity main, String label, Class<T> type) {
        // Icon labels are matched with two leading spaces, so those are prepended to the label;
        // the search starts at the content root.
        View icon = icon(main.findViewById(android.R.id.content), "  " + label);
        assertNotNull("no icon " + label, icon);
        icon.performClick();
        return next(main, type);
    }

    /**
     * Depth-first search for an icon cell: a group of exactly two children, an ImageView first and
     * a view cast to TextView second whose text equals the label. The image is returned for open
     * to click, and null means no cell matched anywhere below view.
     */
    private static View icon(View view, String label) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() == 2 && group.getChildAt(0) instanceof ImageView
                    && label.equals(((TextView) group.getChildAt(1)).getText().toString())) {
                return group.getChildAt(0);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = icon(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the screen the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // is followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Compared by class name so the failure message names the screen that was actually
        // started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from a parcelled copy so extras reach the new screen as separate copies, as across
        // processes; settle then lets its first server calls finish.
        T activity = Robolectric.buildActivity(type, parcelled(intent)).setup().get();
        settle();
        return activity;
    }

    /** The intent of the last service of the given type the app started. */
    protected static Intent startedService(Class<?> type) {
        Intent found = null;
        // Drains every queued service start and keeps the last one of the type, so later calls
        // only see starts made after this one.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) found = intent;
        }
        assertNotNull(type + " not started", found);
        return found;
    }

    /** The intent as the system hands it on: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            // The data position is rewound to 0 before reading, since reading starts where writing
            // stopped; recycle in finally returns the parcel even when reading throws.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void giveBack(Activity parent, Activity child) {
        // Only a screen that called finish has a result to hand back.
        assertTrue(child.isFinishing());
        Intent result = shadowOf(child).getResultIntent();
        // The result code and a parcelled copy of the result intent go to the parent's result
        // handler, keyed by the child's own intent; a null result intent stays null.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                result == null ? null : parcelled(result));
        settle();
    }

    /** Opens the buyer picker with the given button and hands the buyer at the position back. */
    protected static void pickBuyer(Activity edit, int button, int position) {
        // The button must start SelectBuyerActivity; clicking a row there must set its result and
        // finish it, which giveBack checks.
        click(edit, button);
        SelectBuyerActivity buyers = next(edit, SelectBuyerActivity.class);
        clickItem(buyers, R.id.ListView, position);
        giveBack(edit, buyers);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A hidden view fails the test here instead of being clicked, something a user could not
        // do.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void clickItem(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // populateItems lays out the rows so getChildAt returns a view for the position.
        shadowOf(list).populateItems();
        // The adapter's own item id for the position is passed as the row id.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }

    protected static boolean longClickItem(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        shadowOf(list).populateItems();
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        // Calls the listener directly, with the position also as the id, and returns whether it
        // consumed the long press.
        boolean handled = listener.onItemLongClick(list, list.getChildAt(position), position, position);
        settle();
        return handled;
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        // Only the view's own visibility is checked, so a visible text inside a hidden group is
        // still listed; an EditText is a TextView and is listed too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    protected static List<EditText> edits(View view) {
        List<EditText> result = new ArrayList<>();
        // Collects every EditText depth first, whatever its visibility.
        if (view instanceof EditText) result.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(edits(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    protected static AlertDialog dialog() {
        // The most recent alert dialog the shadow recorded; the assertion fails when none was
        // shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    protected static void answer(int button) {
        AlertDialog dialog = dialog();
        // button is one of the AlertDialog.BUTTON_ constants; settle lets any request the answer
        // starts finish.
        dialog.getButton(button).performClick();
        settle();
    }
}
