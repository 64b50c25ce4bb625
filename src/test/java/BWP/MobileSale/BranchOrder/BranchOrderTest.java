/*
 * Screen tests for the settlement list and its editor, reached through a main-screen icon. The
 * list's adapter is a HeaderViewListAdapter wrapping BranchOrderListViewAdapter, so counts and ids
 * are read from the wrapped adapter, while clicks and touches go to the ListView and must allow
 * for the extra header and footer views. The tests cover paging through the footer with the server
 * stopped and restarted mid-test, pull-down refresh, the date filter, and the editor's live
 * totals, its save and reload, and its refusal to open without an id.
 */
package BWP.MobileSale.BranchOrder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.net.URI;
import java.time.Duration;

import BWP.MobileSale.AppTestCase;
import BWP.MobileSale.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BranchOrderTest extends AppTestCase {

    private static ListView list(BranchOrderMainActivity main) {
        return (ListView) main.findViewById(R.id.downrefreshlist);
    }

    private static BranchOrderListViewAdapter rows(BranchOrderMainActivity main) {
        // Unwrapping leaves out the header and footer views, so counts are of settlements only.
        return (BranchOrderListViewAdapter) ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter();
    }

    private static long firstId(BranchOrderMainActivity main) {
        // Row 0 of the wrapped adapter, where the newest settlement sits.
        return ((BranchOrderListView) rows(main).getItem(0)).getID();
    }

    @Test
    public void firstPageListsTwentyAndTheListsEndLoadsTheRestAlsoAfterAFailure() throws Exception {
        BranchOrderMainActivity main = openFromMain("门店日结", BranchOrderMainActivity.class);
        // The first page holds 20 rows, with id 25 on top.
        assertEquals(20, rows(main).getCount());
        assertEquals(25, firstId(main));
        ListView list = list(main);
        // The last adapter position is the footer that loads the next page; its view is kept so
        // the same footer can be clicked twice.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // With the server down the load fails and the count stays 20, and the footer must still
        // work afterwards.
        server.stop();
        more.performClick();
        // idleFor moves the main looper's clock ahead a second so delayed posts from the load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, rows(main).getCount());
        // Restarted on the same port because the saved config still points at serverUri.
        server.start("127.0.0.1", URI.create(serverUri).getPort());
        more.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second page brings the remaining 5, for 25 rows.
        assertEquals(25, rows(main).getCount());
    }

    private static void touch(ListView list, int action, float y) {
        // Down time and event time are equal; x stays at 100 and only y changes.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    @Test
    public void pullDownPutsNewSettlementsOnTop() throws Exception {
        BranchOrderMainActivity main = openFromMain("门店日结", BranchOrderMainActivity.class);
        // Id 26 is added on the server after the first page loaded, so only a refresh can show it.
        server.data.getJSONArray("branchOrders").put(new JSONObject(
                "{\"ID\":26,\"Buyer_Name\":\"北门店\",\"BillDate\":\"2026-12-17\",\"TodayLoadMoney\":500}"));
        ListView list = list(main);
        touch(list, MotionEvent.ACTION_DOWN, 10);
        // Two moves carry the pull from y 10 to 800, far enough for the header to switch to its
        // release tip, which the next line reads.
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_MOVE, 800);
        assertEquals("松开刷新", ((android.widget.TextView) main.findViewById(R.id.head_tipsTextView)).getText().toString());
        touch(list, MotionEvent.ACTION_UP, 800);
        // Releasing starts the refresh, and the header's progress bar shows until it ends.
        assertEquals(View.VISIBLE, main.findViewById(R.id.head_progressBar).getVisibility());
        // The new id 26 lands on top and the count grows from 20 to 21.
        waitFor(() -> firstId(main) == 26);
        assertEquals(21, rows(main).getCount());
        waitFor(() -> main.findViewById(R.id.head_progressBar).getVisibility() == View.GONE);
        assertTrue(text(main, R.id.head_lastUpdatedTextView).startsWith("最近更新:"));
    }

    @Test
    public void dateFiltersTheList() {
        BranchOrderMainActivity main = openFromMain("门店日结", BranchOrderMainActivity.class);
        click(main, R.id.Button_Date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 picks the twelfth month; the positive button
        // applies the filter, after which only id 10 matches.
        picker.updateDate(2026, 11, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, rows(main).getCount());
        assertEquals(10, firstId(main));
    }

    private static BranchOrderEditActivity open(BranchOrderMainActivity main, int position) {
        ListView list = list(main);
        shadowOf(list).populateItems();
        // Adds one to skip the header view the ListView holds at position 0; the shifted position
        // doubles as the id.
        list.performItemClick(list.getChildAt(position + 1), position + 1, position + 1);
        return next(main, BranchOrderEditActivity.class);
    }

    private static void typeTransfer(BranchOrderEditActivity edit, String text) {
        EditText transfer = (EditText) edit.findViewById(R.id.branchorder_edit_tiaohuo);
        // Focus comes before the text, in the order a user entering the field would follow.
        transfer.requestFocus();
        transfer.setText(text);
    }

    /** Native graphics give the first focusable view the focus on opening, as a device does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editedSettlementIsSavedAndReloadsWithTheNewFigures() throws Exception {
        // Position 1 is an unchecked settlement, on which one payment field is disabled and
        // another enabled.
        BranchOrderEditActivity edit = open(openFromMain("门店日结", BranchOrderMainActivity.class), 1);
        assertEquals("南站店", text(edit, R.id.branchorder_buyername));
        assertFalse(edit.findViewById(R.id.branchorder_edit_MeituanWaimai).isEnabled());
        assertTrue(edit.findViewById(R.id.branchorder_edit_wx).isEnabled());
        type(edit, R.id.branchorder_edit_benrijine, "15");
        typeTransfer(edit, "10");
        // With this data a transfer of 10 lifts the shipped figure from the loaded 1340 to
        // 1350.00; live figures are shown with two decimals.
        assertEquals("1350.00", text(edit, R.id.branchorder_shijifahuo));
        assertEquals("25.40", text(edit, R.id.branchorder_sunhao));
        assertEquals("1254.60", text(edit, R.id.branchorder_todaysale));
        type(edit, R.id.branchorder_edit_wx, "300");
        click(edit, R.id.branchorder_btnsave);

        // Saving starts a fresh editor, whose loaded figures show without the two-decimal format,
        // as 1350 and 1254.6.
        BranchOrderEditActivity reloaded = next(edit, BranchOrderEditActivity.class);
        assertEquals("10", text(reloaded, R.id.branchorder_edit_tiaohuo));
        assertEquals("1350", text(reloaded, R.id.branchorder_shijifahuo));
        assertEquals("1254.6", text(reloaded, R.id.branchorder_todaysale));
        assertEquals("300", text(reloaded, R.id.branchorder_edit_wx));
        // A second save with nothing changed, after which the server's entry at index 23 must hold
        // the sale total shown on screen.
        click(reloaded, R.id.branchorder_btnsave);
        JSONObject stored = server.data.getJSONArray("branchOrders").getJSONObject(23);
        assertEquals(1254.6, stored.getDouble("TodaySaleMoney"), 0);
    }

    @Test
    public void emptyOrLoneSignTransferPutsTheLoadedLabelsBack() {
        BranchOrderEditActivity edit = open(openFromMain("门店日结", BranchOrderMainActivity.class), 1);
        // Each pass types 10 first so the figures move, then a lone sign or nothing; each of the
        // three inputs must put back the loaded labels 1340, 25.2 and 1259.8, unformatted.
        for (String text : new String[] {"-", "", "+"}) {
            typeTransfer(edit, "10");
            assertEquals("1350.00", text(edit, R.id.branchorder_shijifahuo));
            typeTransfer(edit, text);
            assertEquals("1340", text(edit, R.id.branchorder_shijifahuo));
            assertEquals("25.2", text(edit, R.id.branchorder_sunhao));
            assertEquals("1259.8", text(edit, R.id.branchorder_todaysale));
        }
    }

    @Test
    public void openedWithoutIdItTellsTheUserAndCloses() {
        // Logged in first so the editor can fail only on the missing id.
        login();
        // Built with no intent extras at all.
        BranchOrderEditActivity edit = Robolectric.buildActivity(BranchOrderEditActivity.class).setup().get();
        settle();
        assertEquals("没有传入单据号", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void checkedSettlementHasNoSave() {
        // Position 0 is a checked settlement, whose editor hides the save button.
        BranchOrderEditActivity checked = open(openFromMain("门店日结", BranchOrderMainActivity.class), 0);
        assertEquals(View.GONE, checked.findViewById(R.id.branchorder_btnsave).getVisibility());
    }
}
