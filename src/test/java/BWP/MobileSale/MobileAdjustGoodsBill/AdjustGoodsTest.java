/*
 * Drives the adjust-goods bill screens end to end through the test base's UI helpers. Each test
 * opens the module from the main screen and usually builds a bill with newBill: two buyers through
 * the buyer picker, two goods through the goods picker, then a save. It then checks the screen
 * that comes back, or goes on to edit a line, check the bill, list and delete it, try a save as
 * another user or use the profile screen. The helpers line and pickBuyer read one bill line's map
 * and run the buyer picker. Positions, names and totals are fixed, so the tests rely on the
 * pickers listing the same buyers and goods in the same order.
 */
package BWP.MobileSale.MobileAdjustGoodsBill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.util.Map;

import BWP.MobileSale.AppTestCase;
import BWP.MobileSale.R;
import BWP.MobileSale.SelectBuyerActivity;
import BWP.MobileSale.SelectGoodsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdjustGoodsTest extends AppTestCase {

    /**
     * Every test in this class starts here, opening the module by the title of its entry on the
     * main screen.
     */
    private MobileAdjustGoodsBillMainActivity adjustMenu() {
        return openFromMain("手机调货单", MobileAdjustGoodsBillMainActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static Object line(Activity edit, int position, String field) {
        // The adapter's items are maps from field name to value, so a missing field reads as null
        // while a position past the end of the list throws.
        ListView list = (ListView) edit.findViewById(R.id.Order_ListView);
        return ((Map<String, Object>) list.getAdapter().getItem(position)).get(field);
    }

    /**
     * With all false the picker's first list is used as it opens; with all true a long press on
     * search brings up a choice dialog, and its first item changes the list before the row at
     * position is clicked.
     */
    private static void pickBuyer(Activity edit, int button, boolean all, int position) {
        click(edit, button);
        SelectBuyerActivity buyers = next(edit, SelectBuyerActivity.class);
        if (all) {
            buyers.findViewById(R.id.Button_Search).performLongClick();
            shadowOf(dialog()).clickOnItem(0);
            // Runs before the row click, so position refers to the list that the dialog choice
            // produced.
            settle();
        }
        clickItem(buyers, R.id.ListView, position);
        // The chosen buyer reaches the bill only when the picker's result is handed back to the
        // edit screen.
        giveBack(edit, buyers);
    }

    /** A bill from the user's starred buyer to the second of all buyers, with 10 and 4 of two goods. */
    private MobileAdjustGoodsBillEditActivity newBill(MobileAdjustGoodsBillMainActivity menu) {
        click(menu, R.id.Button_Main_MobileAdjustGoodsBillEdit);
        MobileAdjustGoodsBillEditActivity edit = next(menu, MobileAdjustGoodsBillEditActivity.class);
        // The out buyer is row 0 of the picker's opening list, and the in buyer is row 1 after
        // switching lists.
        pickBuyer(edit, R.id.SelectAdjustOutBuyer, false, 0);
        pickBuyer(edit, R.id.SelectAdjustInBuyer, true, 1);
        click(edit, R.id.AdjustGoodsBill_Button_SelectGoods);
        SelectGoodsActivity goods = next(edit, SelectGoodsActivity.class);
        // First goods 10 × 30 = 300, second 4 × 25 = 100, so the saved bill has 2 lines totalling
        // 400, as the first test asserts.
        for (int i = 0; i < 2; i++) {
            clickItem(goods, R.id.ListView, i);
            ((EditText) dialog().findViewById(R.id.goodsNum)).setText(i == 0 ? "10" : "4");
            ((EditText) dialog().findViewById(R.id.goodsPrice)).setText(i == 0 ? "30" : "25");
            // Confirming stores the typed number and price for this goods before the next row is
            // clicked.
            answer(AlertDialog.BUTTON_POSITIVE);
        }
        click(goods, R.id.Button_OK);
        giveBack(edit, goods);
        click(edit, R.id.AdjustGoodsBill_Save);
        // Saving opens a new edit screen for the stored bill, and callers assert against that
        // screen rather than the one that was filled in.
        return next(edit, MobileAdjustGoodsBillEditActivity.class);
    }

    @Test
    public void billWithBothBuyersAndTwoGoodsIsSavedAndReopened() {
        MobileAdjustGoodsBillEditActivity bill = newBill(adjustMenu());
        assertEquals("东门店", text(bill, R.id.AdjustOutBuyerName));
        assertEquals("西街店", text(bill, R.id.AdjustInBuyerName));
        // Line count, then total 300 + 100.
        assertEquals("2 ￥400.00", text(bill, R.id.AdjustGoodsBill_TextView_DetailCount));
        assertEquals("卤鸭翅", line(bill, 1, "Goods_Name"));
        // compareTo is used instead of equals so that a scale difference such as 4 against 4.00
        // does not fail the check.
        assertEquals(0, new BigDecimal("4").compareTo((BigDecimal) line(bill, 1, "UnitNum")));
    }

    @Test
    public void lineQuantityIsEditedAndSaved() {
        MobileAdjustGoodsBillEditActivity bill = newBill(adjustMenu());
        clickItem(bill, R.id.Order_ListView, 1);
        MobileAdjustGoodsBillDetailEditActivity detail = next(bill, MobileAdjustGoodsBillDetailEditActivity.class);
        assertEquals("4", text(detail, R.id.EditText_Number));
        type(detail, R.id.EditText_Number, "6");
        click(detail, R.id.Button_OK);
        giveBack(bill, detail);
        click(bill, R.id.AdjustGoodsBill_Save);
        MobileAdjustGoodsBillEditActivity reopened = next(bill, MobileAdjustGoodsBillEditActivity.class);
        assertEquals("16", text(reopened, R.id.AdjustGoodsBill_TextView_DetailNum));
    }

    @Test
    public void checkedBillOffersNeitherSaveNorDelete() {
        MobileAdjustGoodsBillEditActivity bill = newBill(adjustMenu());
        // Checking reopens the bill, and the reopened screen hides all three actions, so a checked
        // bill cannot be saved, deleted or checked again.
        click(bill, R.id.AdjustGoodsBill_Check);
        MobileAdjustGoodsBillEditActivity checked = next(bill, MobileAdjustGoodsBillEditActivity.class);
        assertEquals(View.GONE, checked.findViewById(R.id.AdjustGoodsBill_Save).getVisibility());
        assertEquals(View.GONE, checked.findViewById(R.id.AdjustGoodsBill_Delete).getVisibility());
        assertEquals(View.GONE, checked.findViewById(R.id.AdjustGoodsBill_Check).getVisibility());
    }

    @Test
    public void listShowsTheBillWithItsTotalAndDeleteRemovesIt() {
        MobileAdjustGoodsBillMainActivity menu = adjustMenu();
        newBill(menu);
        click(menu, R.id.Button_Main_MobileAdjustGoodsBillList);
        MobileAdjustGoodsBillListActivity list = next(menu, MobileAdjustGoodsBillListActivity.class);
        assertEquals("东门店", text(list, R.id.TextView3));
        // Menu item Menu.FIRST + 1 brings up a summary dialog with the row count and the 400 total
        // from newBill.
        shadowOf(list).clickMenuItem(Menu.FIRST + 1);
        assertEquals("共1条记录,400元", dialogMessage());

        clickItem(list, R.id.ListView, 0);
        MobileAdjustGoodsBillEditActivity bill = next(list, MobileAdjustGoodsBillEditActivity.class);
        click(bill, R.id.AdjustGoodsBill_Delete);
        // Only the positive answer deletes. The screen then finishes, and refreshing the list
        // shows no rows.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(bill.isFinishing());
        click(list, R.id.Button_Refresh);
        assertEquals(0, ((ListView) list.findViewById(R.id.ListView)).getAdapter().getCount());
    }

    @Test
    public void anotherUsersBillIsNotSaved() {
        newBill(adjustMenu());
        // The bill was made under the default login; a second user now logs in and opens it from
        // the list.
        MobileAdjustGoodsBillMainActivity menu = open(login("lisi", "654321"), "手机调货单", MobileAdjustGoodsBillMainActivity.class);
        click(menu, R.id.Button_Main_MobileAdjustGoodsBillList);
        MobileAdjustGoodsBillListActivity list = next(menu, MobileAdjustGoodsBillListActivity.class);
        clickItem(list, R.id.ListView, 0);
        MobileAdjustGoodsBillEditActivity bill = next(list, MobileAdjustGoodsBillEditActivity.class);
        click(bill, R.id.AdjustGoodsBill_Save);
        // The save is refused with this toast, and the screen stays open instead of finishing.
        assertEquals("保存失败，不允许编辑别人的调货单！", ShadowToast.getTextOfLatestToast());
        assertFalse(bill.isFinishing());
    }

    @Test
    public void profileIsSavedAndLoaded() {
        MobileAdjustGoodsBillMainActivity menu = adjustMenu();
        click(menu, R.id.Button_Main_MobileAdjustGoodsBillSetUserProfile);
        MobileAdjustGoodsBillSetUserProfileActivity profile = next(menu, MobileAdjustGoodsBillSetUserProfileActivity.class);
        ((Spinner) profile.findViewById(R.id.order_setuser_setaccountunit)).setSelection(1);
        click(profile, R.id.mobileadjustgoodsbill_SetUser_Save);
        click(menu, R.id.Button_Main_MobileAdjustGoodsBillSetUserProfile);
        MobileAdjustGoodsBillSetUserProfileActivity again = next(menu, MobileAdjustGoodsBillSetUserProfileActivity.class);
        assertEquals("总公司", ((Spinner) again.findViewById(R.id.order_setuser_setaccountunit)).getSelectedItem());
    }
}
