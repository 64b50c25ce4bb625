/*
 * Tests the pay profile screen reached from its menu, plus the sale-out-store bill list and the
 * approval screen's return button. The profile spinners depend on one another: picking an account
 * unit and a head office reloads the card list, and picking a card fills the holder's name, bank
 * and certificate labels, so pick settles after each selection. A saved profile must come back
 * selected when the screen is opened again from the same menu.
 */
package BWP.MobileSale.ChinaPay;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.Spinner;

import BWP.MobileSale.AppTestCase;
import BWP.MobileSale.R;
import BWP.MobileSale.Approval.ApprovalListActivity;
import BWP.MobileSale.SaleOutStore.SaleOutStoreListActivity;
import BWP.MobileSale.SaleOutStore.SaleOutStoreMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaySaleOutStoreApprovalTest extends AppTestCase {

    private static Spinner spinner(SetPayProfileActivity profile, int id) {
        return (Spinner) profile.findViewById(id);
    }

    private static void pick(SetPayProfileActivity profile, int id, int position) {
        spinner(profile, id).setSelection(position);
        // A selection may start a request that fills the next spinner, so the looper runs until it
        // is done.
        settle();
    }

    private static SetPayProfileActivity openProfile(ChinaPayMainActivity menu) {
        click(menu, R.id.Button_PayProfileSet);
        return next(menu, SetPayProfileActivity.class);
    }

    @Test
    public void payProfileIsSavedWithHeadOfficeAndCardAndLoadedAgain() {
        ChinaPayMainActivity menu = openFromMain("收付捷支付", ChinaPayMainActivity.class);
        SetPayProfileActivity profile = openProfile(menu);
        pick(profile, R.id.order_setuser_setaccountunit, 1);
        pick(profile, R.id.order_setuser_sethheadoffice, 1);
        // Head office 1 offers three card entries.
        assertEquals(3, spinner(profile, R.id.order_setuser_setCarNo).getCount());
        pick(profile, R.id.order_setuser_setCarNo, 2);
        assertEquals("赵强", text(profile, R.id.order_setuser_setPayUserName));
        assertEquals("建设银行", text(profile, R.id.order_setuser_setBankID));
        assertEquals("护照", text(profile, R.id.order_setuser_setCerType));
        click(profile, R.id.Order_SetUser_Save);
        // Saving closes the profile screen.
        assertTrue(profile.isFinishing());

        // Opened again from the same menu, the screen must load what was just saved.
        SetPayProfileActivity again = openProfile(menu);
        assertEquals("总部财务", spinner(again, R.id.order_setuser_sethheadoffice).getSelectedItem());
        assertEquals("6227000033334444", spinner(again, R.id.order_setuser_setCarNo).getSelectedItem());
        assertEquals("赵强", text(again, R.id.order_setuser_setPayUserName));
        assertEquals("贷记卡", text(again, R.id.order_setuser_setCardType));

        // Return closes the menu itself.
        click(menu, R.id.Button_Return);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void headOfficeWithNoCardsLeavesOnlyTheBlankCard() {
        SetPayProfileActivity profile = openProfile(openFromMain("收付捷支付", ChinaPayMainActivity.class));
        pick(profile, R.id.order_setuser_sethheadoffice, 3);
        Spinner cards = spinner(profile, R.id.order_setuser_setCarNo);
        // Head office 3 has no cards, leaving only the one blank entry.
        assertEquals(1, cards.getCount());
        assertEquals("", cards.getItemAtPosition(0));
    }

    @Test
    public void saleOutStoreListShowsTheUsersBills() {
        SaleOutStoreMainActivity menu = openFromMain("销售出库", SaleOutStoreMainActivity.class);
        click(menu, R.id.Button_Main_saleoutstoreList);
        SaleOutStoreListActivity list = next(menu, SaleOutStoreListActivity.class);
        // Two bills for the logged-in user; findViewById returns the first match, so the text
        // views read are those of the first row.
        assertEquals(2, ((ListView) list.findViewById(R.id.ListView)).getAdapter().getCount());
        assertEquals("5001", text(list, R.id.TextView1));
        assertEquals("东门店", text(list, R.id.TextView3));
        assertEquals("1080", text(list, R.id.TextView2));
        assertEquals("2026-12-05", text(list, R.id.TextView_Date));
    }

    @Test
    public void approvalScreenClosesOnItsReturnButton() {
        login();
        // Built directly after login; its return button alone closes it.
        ApprovalListActivity approvals = Robolectric.buildActivity(ApprovalListActivity.class).setup().get();
        click(approvals, R.id.Approval_Button_Return);
        assertTrue(approvals.isFinishing());
    }
}
