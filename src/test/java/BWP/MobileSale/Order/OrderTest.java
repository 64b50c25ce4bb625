/*
 * Exercises the order screens. newOrder picks the first starred buyer, types a remark and adds two
 * goods through addGoods, then saves and returns the reopened order. Later tests edit, check,
 * delete, list or reuse that order. Assertions read the edit screen's text views and the line
 * adapter's maps, and some call the order RPCs directly through RpcFacade to see what the server
 * holds. The last test stars a buyer in the picker, creates the command service and polls the
 * starred-buyer search until the star shows up there, then reopens the picker.
 */
package BWP.MobileSale.Order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.util.Map;

import BWP.MobileSale.AppTestCase;
import BWP.MobileSale.CommandService;
import BWP.MobileSale.R;
import BWP.MobileSale.SelectBuyerActivity;
import BWP.MobileSale.SelectGoodsActivity;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderTest extends AppTestCase {

    private OrderMainActivity orderMenu() {
        return openFromMain("手机订单", OrderMainActivity.class);
    }

    /**
     * The adapter behind the order's line list, used both to count lines and to read one line's
     * map.
     */
    private static ListAdapter lines(Activity edit) {
        return ((ListView) edit.findViewById(R.id.Order_ListView)).getAdapter();
    }

    @SuppressWarnings("unchecked")
    private static Object line(Activity edit, int position, String field) {
        return ((Map<String, Object>) lines(edit).getItem(position)).get(field);
    }

    /**
     * Strings come in groups of three (number, price, remark), and group k goes to picker row k.
     * The length must be a multiple of three, or reading price or remark runs past the end of the
     * array.
     */
    private static void addGoods(OrderEditActivity edit, String... numberPriceRemark) {
        click(edit, R.id.Order_Button_SelectGoods);
        SelectGoodsActivity goods = next(edit, SelectGoodsActivity.class);
        for (int i = 0; i < numberPriceRemark.length; i += 3) {
            clickItem(goods, R.id.ListView, i / 3);
            AlertDialog prompt = dialog();
            EditText number = (EditText) prompt.findViewById(R.id.goodsNum);
            number.requestFocus();
            number.setText(numberPriceRemark[i]);
            ((EditText) prompt.findViewById(R.id.goodsPrice)).setText(numberPriceRemark[i + 1]);
            ((EditText) prompt.findViewById(R.id.EditText_Remark)).setText(numberPriceRemark[i + 2]);
            // Confirming the dialog adds the line with the typed values before the next row is
            // clicked.
            answer(AlertDialog.BUTTON_POSITIVE);
        }
        click(goods, R.id.Button_OK);
        giveBack(edit, goods);
    }

    /** A new order for the first starred buyer with a remark and two goods, saved and reopened. */
    private OrderEditActivity newOrder(OrderMainActivity menu) {
        click(menu, R.id.Button_Main_OrderEdit);
        OrderEditActivity edit = next(menu, OrderEditActivity.class);
        pickBuyer(edit, R.id.Order_Button_SelectBuyer, 0);
        type(edit, R.id.Order_EditText_Remark, "上午送到");
        // Two goods: 10 at 30 with a remark and 5 at 25 with none, so the order totals 300 + 125 =
        // 425 across 2 lines.
        addGoods(edit, "10", "30", "少辣", "5", "25", "");
        click(edit, R.id.Order_Button_Save);
        // The save leads to the reopened order, which callers use; it also carries the ID extra
        // that later tests read.
        return next(edit, OrderEditActivity.class);
    }

    @Test
    public void orderWithTwoGoodsIsSavedAndReopenedWithItsLinesAndRemark() {
        OrderEditActivity order = newOrder(orderMenu());
        assertEquals("东门店", text(order, R.id.Order_TextView_BuyerName));
        assertEquals("上午送到", text(order, R.id.Order_EditText_Remark));
        // Count and amount are joined with no space here, unlike the adjust-goods and return
        // screens.
        assertEquals("2￥425.00", text(order, R.id.Order_TextView_DetailCount));
        assertEquals("酱鸭脖", line(order, 0, "Goods_Name"));
        // After saving, the first line's SecondNumber must come out as 1; compareTo ignores scale.
        assertEquals(0, new BigDecimal("1").compareTo((BigDecimal) line(order, 0, "SecondNumber")));
        assertEquals("少辣", line(order, 0, "Remark"));
        assertEquals("卤鸭翅", line(order, 1, "Goods_Name"));
    }

    @Test
    public void lineIsEditedAndSaved() {
        OrderEditActivity order = newOrder(orderMenu());
        clickItem(order, R.id.Order_ListView, 0);
        OrderDetailEditActivity detail = next(order, OrderDetailEditActivity.class);
        assertEquals("少辣", text(detail, R.id.EditText_Remark));
        type(detail, R.id.EditText_Number, "12");
        click(detail, R.id.SelectBatchNo);
        BWP.MobileSale.SelectBatchNoActivity batches = next(detail, BWP.MobileSale.SelectBatchNoActivity.class);
        clickItem(batches, R.id.ListView, 1);
        // Results are handed back in nesting order, batch picker to detail and then detail to
        // order, so that both the batch and the quantity reach the line.
        giveBack(detail, batches);
        click(detail, R.id.Button_OK);
        giveBack(order, detail);
        click(order, R.id.Order_Button_Save);

        OrderEditActivity reopened = next(order, OrderEditActivity.class);
        assertEquals(0, new BigDecimal("12").compareTo((BigDecimal) line(reopened, 0, "Number")));
        assertEquals("B20261208", line(reopened, 0, "BatchNo_Name"));
        // Total after the edit: 12 × 30 = 360 plus the unchanged 125 gives 485.
        assertEquals("2￥485.00", text(reopened, R.id.Order_TextView_DetailCount));
    }

    @Test
    public void checkedOrderOffersUnCheckAndNeitherSaveNorDelete() {
        OrderEditActivity order = newOrder(orderMenu());
        // A newly saved order has no uncheck action. It appears only after checking, and
        // unchecking brings the save action back.
        assertEquals(View.GONE, order.findViewById(R.id.Order_Button_UnCheck).getVisibility());
        click(order, R.id.Order_Button_Check);
        OrderEditActivity checked = next(order, OrderEditActivity.class);
        assertEquals(View.GONE, checked.findViewById(R.id.Order_Button_Save).getVisibility());
        assertEquals(View.GONE, checked.findViewById(R.id.Order_Button_Delete).getVisibility());
        assertEquals(View.GONE, checked.findViewById(R.id.Order_Button_SelectGoods).getVisibility());
        click(checked, R.id.Order_Button_UnCheck);
        OrderEditActivity unchecked = next(checked, OrderEditActivity.class);
        assertEquals(View.VISIBLE, unchecked.findViewById(R.id.Order_Button_Save).getVisibility());
    }

    @Test
    public void deleteAsksFirstAndCancelDeletesNothing() {
        OrderEditActivity order = newOrder(orderMenu());
        // This ID is used for the direct Load calls below; 0 is only the fallback if the extra is
        // absent.
        long id = order.getIntent().getLongExtra("ID", 0);
        click(order, R.id.Order_Button_Delete);
        answer(AlertDialog.BUTTON_NEGATIVE);
        // After the negative answer the order must still load from the server.
        assertNotNull(RpcFacade.rpcCall("/Sale/Sale/Rpcs/MobileOrderRpc/Load", id));

        click(order, R.id.Order_Button_Delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(order.isFinishing());
        // fail() makes the test fail if Load returns; the exception's message must begin with the
        // not-found text.
        try {
            RpcFacade.rpcCall("/Sale/Sale/Rpcs/MobileOrderRpc/Load", id);
            fail();
        } catch (JsonRpcException e) {
            assertTrue(e.getMessage().startsWith("单据不存在"));
        }
    }

    @Test
    public void listShowsTheSavedOrderAndOpensIt() {
        OrderMainActivity menu = orderMenu();
        // The ID of the reopened order must match the ID of the screen opened from the list row.
        long id = newOrder(menu).getIntent().getLongExtra("ID", 0);
        click(menu, R.id.Button_Main_OrderList);
        OrderListActivity list = next(menu, OrderListActivity.class);
        assertEquals("东门店", text(list, R.id.TextView3));
        // The list shows the 425 total without decimals.
        assertEquals("425", text(list, R.id.TextView2));
        clickItem(list, R.id.ListView, 0);
        assertEquals(id, next(list, OrderEditActivity.class).getIntent().getLongExtra("ID", 0));
    }

    @Test
    public void lastOrderLinesAreLoadedIntoANewOrder() {
        OrderMainActivity menu = orderMenu();
        newOrder(menu);
        click(menu, R.id.Button_Main_OrderEdit);
        OrderEditActivity edit = next(menu, OrderEditActivity.class);
        pickBuyer(edit, R.id.Order_Button_SelectBuyer, 0);
        // A first order exists for this buyer, so LoadTQ2 fills the new order with both of its
        // goods as lines.
        click(edit, R.id.Order_Button_LoadTQ2);
        assertEquals(2, lines(edit).getCount());
        // Each loaded line carries the earlier quantity, here 10, as text in LastInfo, while
        // Number stays null.
        assertEquals("上次:10", line(edit, 0, "LastInfo"));
        assertNull(line(edit, 0, "Number"));
    }

    @Test
    public void profileIsSavedAndLoaded() {
        OrderMainActivity menu = orderMenu();
        click(menu, R.id.Button_Main_OrderProfileSet);
        OrderSetUserProfileActivity profile = next(menu, OrderSetUserProfileActivity.class);
        ((Spinner) profile.findViewById(R.id.order_setuser_setaccountunit)).setSelection(2);
        ((Spinner) profile.findViewById(R.id.order_setuser_setTakeGoods_Type)).setSelection(2);
        // Third entries of both spinners are saved, and the profile screen must finish on save. A
        // second opening must show the same two entries selected.
        click(profile, R.id.Order_SetUser_Save);
        assertTrue(profile.isFinishing());

        click(menu, R.id.Button_Main_OrderProfileSet);
        OrderSetUserProfileActivity again = next(menu, OrderSetUserProfileActivity.class);
        assertEquals("城东分公司", ((Spinner) again.findViewById(R.id.order_setuser_setaccountunit)).getSelectedItem());
        assertEquals("客户自运", ((Spinner) again.findViewById(R.id.order_setuser_setTakeGoods_Type)).getSelectedItem());
    }

    @Test
    public void starredBuyerShowsUnderTheStarFilter() {
        OrderMainActivity menu = orderMenu();
        click(menu, R.id.Button_Main_OrderEdit);
        OrderEditActivity edit = next(menu, OrderEditActivity.class);
        click(edit, R.id.Order_Button_SelectBuyer);
        SelectBuyerActivity buyers = next(edit, SelectBuyerActivity.class);
        // The picker opens on the starred list, which starts with one buyer.
        assertEquals(1, ((ListView) buyers.findViewById(R.id.ListView)).getAdapter().getCount());

        buyers.findViewById(R.id.Button_Search).performLongClick();
        // The first item of the long-press dialog switches to a list of both buyers.
        shadowOf(dialog()).clickOnItem(0);
        settle();
        assertEquals(2, ((ListView) buyers.findViewById(R.id.ListView)).getAdapter().getCount());
        // longClickItem's result shows the long press on the second buyer was handled; that press
        // is what stars it.
        assertTrue(longClickItem(buyers, R.id.ListView, 1));
        // The started CommandService intent is built into a service and created. The starred
        // search is then polled instead of read once, because the new star reaches it only after
        // that.
        Robolectric.buildService(CommandService.class, startedService(CommandService.class)).create();
        RpcObject starred = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
        starred.setBoolean("Starred", true);
        waitFor(() -> ((DFDataTable) RpcFacade.rpcCall("/Sale/Sale/Rpcs/MobileOrderBuyerRpc/Search", starred))
                .getRows().size() == 2);

        click(edit, R.id.Order_Button_SelectBuyer);
        SelectBuyerActivity again = next(edit, SelectBuyerActivity.class);
        assertEquals(2, ((ListView) again.findViewById(R.id.ListView)).getAdapter().getCount());
        again.findViewById(R.id.Button_Search).performLongClick();
        // Dialog item 2 gives an empty list with this data.
        shadowOf(dialog()).clickOnItem(2);
        settle();
        assertEquals(0, ((ListView) again.findViewById(R.id.ListView)).getAdapter().getCount());
    }
}
