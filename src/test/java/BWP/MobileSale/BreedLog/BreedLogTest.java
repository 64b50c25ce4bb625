/*
 * Tests the breed log list and editor, both opened after login without going through a main-screen
 * icon. One test creates a log through the four lookup spinners and the count fields, finds it on
 * a reloaded list, reopens it, changes one count and saves again; the others cover a checked log
 * that offers no save and an editor whose lookup data fails to load.
 */
package BWP.MobileSale.BreedLog;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import BWP.MobileSale.AppTestCase;
import BWP.MobileSale.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BreedLogTest extends AppTestCase {

    private static BreedLogListActivity logList() {
        BreedLogListActivity list = Robolectric.buildActivity(BreedLogListActivity.class).setup().get();
        // settle lets the list's server load finish before its rows are read.
        settle();
        return list;
    }

    private static ListView rows(BreedLogListActivity list) {
        return (ListView) list.findViewById(R.id.breedlog_list_listview);
    }

    private static Object selected(BreedLogEditActivity edit, int spinner) {
        return ((Spinner) edit.findViewById(spinner)).getSelectedItem();
    }

    @Test
    public void logIsSavedListedReopenedChangedAndSavedAgain() {
        login();
        BreedLogListActivity list = logList();
        assertEquals(1, rows(list).getAdapter().getCount());
        click(list, R.id.breedlog_list_btn_new);
        BreedLogEditActivity edit = next(list, BreedLogEditActivity.class);
        // Index 2 in each of the four spinners; the reopened log must come back with those same
        // choices.
        for (int spinner : new int[] {R.id.breedlog_edit_account, R.id.breedlog_edit_factory, R.id.breedlog_edit_batch,
                R.id.breedlog_edit_cage}) {
            ((Spinner) edit.findViewById(spinner)).setSelection(2);
        }
        type(edit, R.id.breedlog_edit_deadgong, "4");
        type(edit, R.id.breedlog_edit_deadmu, "5");
        type(edit, R.id.breedlog_edit_taotaigong, "1");
        type(edit, R.id.breedlog_edit_taotaimu, "2");
        type(edit, R.id.breedlog_edit_eattime, "08:00");
        type(edit, R.id.breedlog_edit_drinkwater, "98.5");
        click(edit, R.id.breedlog_edit_btnsave);
        // Saving starts a new editor; next checks that and lets it load before the list is opened
        // afresh.
        next(edit, BreedLogEditActivity.class);

        // A new list instance reloads from the server, now with two logs, the new one at position
        // 1.
        list = logList();
        assertEquals(2, rows(list).getAdapter().getCount());
        clickItem(list, R.id.breedlog_list_listview, 1);
        BreedLogEditActivity reopened = next(list, BreedLogEditActivity.class);
        assertEquals("种禽二场", selected(reopened, R.id.breedlog_edit_account));
        assertEquals("西区孵化场", selected(reopened, R.id.breedlog_edit_factory));
        assertEquals("2026-49批", selected(reopened, R.id.breedlog_edit_batch));
        assertEquals("A-02", selected(reopened, R.id.breedlog_edit_cage));
        assertEquals("5", text(reopened, R.id.breedlog_edit_deadmu));
        assertEquals("98.5", text(reopened, R.id.breedlog_edit_drinkwater));

        type(reopened, R.id.breedlog_edit_deadmu, "7");
        click(reopened, R.id.breedlog_edit_btnsave);
        // The editor started by the second save shows the changed count and keeps the eat time
        // from the first save.
        BreedLogEditActivity saved = next(reopened, BreedLogEditActivity.class);
        assertEquals("7", text(saved, R.id.breedlog_edit_deadmu));
        assertEquals("08:00", text(saved, R.id.breedlog_edit_eattime));
    }

    @Test
    public void checkedLogOffersNoSave() {
        login();
        BreedLogListActivity list = logList();
        clickItem(list, R.id.breedlog_list_listview, 0);
        // Row 0 is a checked log; its editor still fills the lookups but hides save.
        BreedLogEditActivity checked = next(list, BreedLogEditActivity.class);
        assertEquals("种禽一场", selected(checked, R.id.breedlog_edit_account));
        assertEquals(View.GONE, checked.findViewById(R.id.breedlog_edit_btnsave).getVisibility());
    }

    @Test
    public void failedLookupClosesTheEditor() throws Exception {
        login();
        // Removing the batch list from the server's hatch data makes one of the editor's lookups
        // fail, and the editor then finishes.
        server.data.getJSONObject("hatch").remove("batches");
        BreedLogEditActivity edit = Robolectric.buildActivity(BreedLogEditActivity.class).setup().get();
        settle();
        assertTrue(edit.isFinishing());
    }
}
