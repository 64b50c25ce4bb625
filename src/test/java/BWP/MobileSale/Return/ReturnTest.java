/*
 * Tests the return registration screens. newReturn builds a return for the first starred buyer
 * with a remark, row 0 of the sold-goods picker and 3 of goods-picker row 1, saves it and returns
 * the reopened bill. Other tests edit, check, list and delete that bill, add a line with an empty
 * quantity, save the profile or star goods. Lines are read as maps from the return list's adapter,
 * and ticked lays out a picker list so that a row's check box can be read.
 */
package BWP.MobileSale.Return;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.util.Map;

import BWP.MobileSale.AppTestCase;
import BWP.MobileSale.CommandService;
import BWP.MobileSale.R;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ReturnTest extends AppTestCase {

    private ReturnMainActivity returnMenu() {
        return openFromMain("退货登记", ReturnMainActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static Object line(Activity edit, int position, String field) {
        // Return lines sit in their own list id, unlike the order and adjust-goods screens.
        ListView list = (ListView) edit.findViewById(R.id.Return_ListView);
        return ((Map<String, Object>) list.getAdapter().getItem(position)).get(field);
    }

    private static boolean ticked(Activity picker, int listId, int checkId, int position) {
        ListView list = (ListView) picker.findViewById(listId);
        // A ListView has no child views until it is laid out, so populateItems is needed before
        // getChildAt can return the row.
        shadowOf(list).populateItems();
        return ((CheckBox) list.getChildAt(position).findViewById(checkId)).isChecked();
    }

    private static void addGoods(ReturnEditActivity edit, int position, String quantity) {
        click(edit, R.id.Return_Button_SelectGoods);
        ReturnSelectGoodsActivity goods = next(edit, ReturnSelectGoodsActivity.class);
        clickItem(goods, R.id.ListView, position);
        // The quantity is typed into the first EditText found in the dialog's view tree, not into
        // a field looked up by id.
        edits(dialog().getWindow().getDecorView()).get(0).setText(quantity);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog must tick that row's check box before the picker is closed.
        assertTrue(ticked(goods, R.id.ListView, R.id.CheckBox, position));
        click(goods, R.id.Button_OK);
        giveBack(edit, goods);
    }

    /** A return for the first starred buyer with a remark, its first sold line and 3 of the second starred goods. */
    private ReturnEditActivity newReturn(ReturnMainActivity menu) {
        click(menu, R.id.Button_Main_ReturnEdit);
        ReturnEditActivity edit = next(menu, ReturnEditActivity.class);
        pickBuyer(edit, R.id.Return_Button_SelectBuyer, 0);
        type(edit, R.id.Return_EditText_Remark, "包装破损");
        click(edit, R.id.Return_Button_SaleOutStore);
        SelectSaleOutStoreActivity sold = next(edit, SelectSaleOutStoreActivity.class);
        clickItem(sold, R.id.SaleOutStore_ListView, 0);
        assertTrue(ticked(sold, R.id.SaleOutStore_ListView, R.id.return_selectsaleoutstore_listview_check, 0));
        click(sold, R.id.SaleOutStore_Button_OK);
        giveBack(edit, sold);
        addGoods(edit, 1, "3");
        click(edit, R.id.Return_Button_Save);
        return next(edit, ReturnEditActivity.class);
    }

    @Test
    public void returnWithBuyerSoldLineAndGoodsIsSavedAndReopened() {
        ReturnEditActivity bill = newReturn(returnMenu());
        assertEquals("东门店", text(bill, R.id.Return_TextView_BuyerName));
        assertEquals("5001", text(bill, R.id.Return_TextView_SaleOutStore));
        assertEquals("包装破损", text(bill, R.id.Return_EditText_Remark));
        assertEquals("酱鸭脖", line(bill, 0, "Goods_Name"));
        assertEquals("卤鸭翅", line(bill, 1, "Goods_Name"));
        assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) line(bill, 1, "UnitNum")));
        // Two lines totalling 84.
        assertEquals("2 ￥84.00", text(bill, R.id.Return_TextView_DetailCount));
    }

    @Test
    public void quantityIsEditedAndSaved() {
        ReturnEditActivity bill = newReturn(returnMenu());
        clickItem(bill, R.id.Return_ListView, 0);
        ReturnDetailEditActivity detail = next(bill, ReturnDetailEditActivity.class);
        assertEquals("酱鸭脖", text(detail, R.id.TextView_Goods_Name));
        type(detail, R.id.EditText_Number, "2");
        click(detail, R.id.Button_OK);
        giveBack(bill, detail);
        click(bill, R.id.Return_Button_Save);
        ReturnEditActivity reopened = next(bill, ReturnEditActivity.class);
        assertEquals("5", text(reopened, R.id.Return_TextView_DetailNum));
        assertEquals("2 ￥144.00", text(reopened, R.id.Return_TextView_DetailCount));
    }

    @Test
    public void checkedReturnOffersNeitherSaveNorDelete() {
        ReturnEditActivity bill = newReturn(returnMenu());
        // Delete is offered before checking, so its hiding below comes from the check.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.Return_Button_Delete).getVisibility());
        click(bill, R.id.Return_Button_Check);
        ReturnEditActivity checked = next(bill, ReturnEditActivity.class);
        assertEquals(View.GONE, checked.findViewById(R.id.Return_Button_Save).getVisibility());
        assertEquals(View.GONE, checked.findViewById(R.id.Return_Button_Delete).getVisibility());
        assertEquals(View.GONE, checked.findViewById(R.id.Return_Button_Check).getVisibility());
        // Once checked, the remark is shown in a text view instead of the edit field.
        assertEquals("包装破损", text(checked, R.id.Return_TextView_Remark));
    }

    @Test
    public void returnIsListedOpenedFromTheListAndDeleted() {
        ReturnMainActivity menu = returnMenu();
        // The saved return's ID must match the one opened from the list row.
        long id = newReturn(menu).getIntent().getLongExtra("ID", 0);
        click(menu, R.id.Button_Main_ReturnList);
        ReturnListActivity list = next(menu, ReturnListActivity.class);
        assertEquals("东门店", text(list, R.id.TextView3));
        // The list shows the 84 total without decimals.
        assertEquals("84", text(list, R.id.TextView2));
        clickItem(list, R.id.ListView, 0);
        ReturnEditActivity bill = next(list, ReturnEditActivity.class);
        assertEquals(id, bill.getIntent().getLongExtra("ID", 0));

        click(bill, R.id.Return_Button_Delete);
        // Confirming deletes the return and finishes its screen; the refreshed list is then empty.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(bill.isFinishing());
        click(list, R.id.Button_Refresh);
        assertEquals(0, ((ListView) list.findViewById(R.id.ListView)).getAdapter().getCount());
    }

    @Test
    public void emptyQuantityLeavesTheLineWithoutOne() {
        ReturnMainActivity menu = returnMenu();
        click(menu, R.id.Button_Main_ReturnEdit);
        ReturnEditActivity edit = next(menu, ReturnEditActivity.class);
        // No buyer is picked and the quantity is left empty.
        addGoods(edit, 0, "");
        assertEquals("酱鸭脖", line(edit, 0, "Goods_Name"));
        // The line still gets its goods name, but UnitNum stays null rather than zero, and the
        // quantity total reads 0.
        assertNull(line(edit, 0, "UnitNum"));
        assertEquals("0", text(edit, R.id.Return_TextView_DetailNum));
    }

    @Test
    public void profileIsSavedAndLoaded() {
        ReturnMainActivity menu = returnMenu();
        click(menu, R.id.Button_Main_ReturnSetUserProfile);
        ReturnSetUserProfileActivity profile = next(menu, ReturnSetUserProfileActivity.class);
        ((Spinner) profile.findViewById(R.id.return_setuser_setdept)).setSelection(1);
        ((Spinner) profile.findViewById(R.id.return_setuser_setreturntype)).setSelection(2);
        ((Spinner) profile.findViewById(R.id.return_setuser_sethandletype)).setSelection(2);
        // Second department, third return type and third handling type are saved, and the profile
        // screen must finish. All three must come back selected on reopening.
        click(profile, R.id.Return_SetUser_Save);
        assertTrue(profile.isFinishing());

        click(menu, R.id.Button_Main_ReturnSetUserProfile);
        ReturnSetUserProfileActivity again = next(menu, ReturnSetUserProfileActivity.class);
        assertEquals("销售一部", ((Spinner) again.findViewById(R.id.return_setuser_setdept)).getSelectedItem());
        assertEquals("临期", ((Spinner) again.findViewById(R.id.return_setuser_setreturntype)).getSelectedItem());
        assertEquals("丢弃或销毁", ((Spinner) again.findViewById(R.id.return_setuser_sethandletype)).getSelectedItem());
    }

    /**
     * Counts starred goods by calling the goods search RPC directly with the Starred flag, without
     * going through the picker screen.
     */
    private static int starredGoods() {
        RpcObject search = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
        search.setBoolean("Starred", true);
        return ((DFDataTable) RpcFacade.rpcCall("/Sale/Returns/Rpcs/MobileReturnGoodsRpc/Search", search)).getRows().size();
    }

    @Test
    public void goodsStarredInThePickerComesBackStarred() {
        ReturnMainActivity menu = returnMenu();
        click(menu, R.id.Button_Main_ReturnEdit);
        ReturnEditActivity edit = next(menu, ReturnEditActivity.class);
        click(edit, R.id.Return_Button_SelectGoods);
        ReturnSelectGoodsActivity goods = next(edit, ReturnSelectGoodsActivity.class);
        // The picker opens with two starred goods. The first dialog item switches lists, and there
        // row 2 is long-pressed to star it.
        assertEquals(2, ((ListView) goods.findViewById(R.id.ListView)).getAdapter().getCount());
        goods.findViewById(R.id.Button_Search).performLongClick();
        shadowOf(dialog()).clickOnItem(0);
        settle();
        assertTrue(longClickItem(goods, R.id.ListView, 2));

        // After the started service is created, the starred count is polled until it reaches 3.
        Robolectric.buildService(CommandService.class, startedService(CommandService.class)).create();
        waitFor(() -> starredGoods() == 3);

        click(edit, R.id.Return_Button_SelectGoods);
        ReturnSelectGoodsActivity again = next(edit, ReturnSelectGoodsActivity.class);
        // A new picker opened afterwards lists all three starred goods.
        assertEquals(3, ((ListView) again.findViewById(R.id.ListView)).getAdapter().getCount());
    }
}
