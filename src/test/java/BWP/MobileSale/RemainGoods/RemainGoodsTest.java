/*
 * Covers the shop remain-goods bill. One test saves a bill with one goods, finds it in the list,
 * reopens it, adds a second goods and checks both the reopened total and the refreshed list. The
 * other saves an empty bill and checks that the list's date filter shows it only on the current
 * day. addGoods always uses a price of 20, so every total is 20 times the quantity.
 */
package BWP.MobileSale.RemainGoods;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Calendar;

import BWP.MobileSale.AppTestCase;
import BWP.MobileSale.R;
import BWP.MobileSale.SelectGoodsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RemainGoodsTest extends AppTestCase {

    /**
     * Adds the goods at the given picker row with the given number and a fixed price of 20.
     */
    private static void addGoods(RemainGoodsEditActivity edit, int position, String number) {
        click(edit, R.id.Order_Button_SelectGoods);
        SelectGoodsActivity goods = next(edit, SelectGoodsActivity.class);
        clickItem(goods, R.id.ListView, position);
        ((EditText) dialog().findViewById(R.id.goodsNum)).setText(number);
        ((EditText) dialog().findViewById(R.id.goodsPrice)).setText("20");
        answer(AlertDialog.BUTTON_POSITIVE);
        click(goods, R.id.Button_OK);
        giveBack(edit, goods);
    }

    private static int rows(RemainGoodsListActivity list) {
        return ((ListView) list.findViewById(R.id.ListView)).getAdapter().getCount();
    }

    @Test
    public void billIsSavedListedReopenedChangedAndSavedAgain() {
        RemainGoodsMainActivity menu = openFromMain("门店留货单", RemainGoodsMainActivity.class);
        click(menu, R.id.Button_Main_RemainGoodsEdit);
        RemainGoodsEditActivity edit = next(menu, RemainGoodsEditActivity.class);
        pickBuyer(edit, R.id.SelectBuyer, 0);
        // 6 × 20 = 120, which the list row shows below.
        addGoods(edit, 0, "6");
        click(edit, R.id.Order_Button_Save);
        next(edit, RemainGoodsEditActivity.class);

        click(menu, R.id.Button_Main_RemainGoodsList);
        RemainGoodsListActivity list = next(menu, RemainGoodsListActivity.class);
        assertEquals(1, rows(list));
        assertEquals("120", text(list, R.id.TextView2));
        clickItem(list, R.id.ListView, 0);
        RemainGoodsEditActivity reopened = next(list, RemainGoodsEditActivity.class);
        assertEquals("东门店", text(reopened, R.id.BuyerName));
        assertEquals("酱鸭脖", text(reopened, R.id.Goods_Name));

        // A second goods at 2 × 20 = 40 takes the bill to 2 lines and 160.
        addGoods(reopened, 1, "2");
        click(reopened, R.id.Order_Button_Save);
        assertEquals("2 ￥160.00", text(next(reopened, RemainGoodsEditActivity.class), R.id.Order_TextView_DetailCount));
        // The list screen opened earlier is refreshed, not reopened, and its row must now show the
        // new total.
        click(list, R.id.Button_Refresh);
        assertEquals("160", text(list, R.id.TextView2));
    }

    private static void pickDate(RemainGoodsListActivity list, Calendar day) {
        click(list, R.id.Button_Date);
        // The date dialog is taken as the latest dialog shown, so the click must be what opened
        // it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void datePickedFiltersTheListToThatDay() {
        RemainGoodsMainActivity menu = openFromMain("门店留货单", RemainGoodsMainActivity.class);
        click(menu, R.id.Button_Main_RemainGoodsEdit);
        RemainGoodsEditActivity edit = next(menu, RemainGoodsEditActivity.class);
        // Even with no buyer or goods, saving makes a bill dated today, and it is the single row
        // the filter must find.
        click(edit, R.id.Order_Button_Save);
        click(menu, R.id.Button_Main_RemainGoodsList);
        RemainGoodsListActivity list = next(menu, RemainGoodsListActivity.class);

        Calendar day = Calendar.getInstance();
        // Yesterday shows nothing; adding one day back to the same Calendar gives today, which
        // shows the bill. add rolls over month and year ends.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(list, day);
        assertEquals(0, rows(list));
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(list, day);
        assertEquals(1, rows(list));
    }
}
