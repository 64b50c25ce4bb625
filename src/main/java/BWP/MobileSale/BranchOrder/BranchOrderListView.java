/*
 * A plain holder for one row of the branch-order list: an order ID, buyer name, bill date and two
 * money amounts, filled from RPC rows and read back by the list adapter.
 */
package BWP.MobileSale.BranchOrder;

import java.math.BigDecimal;
import java.util.Date;

public class BranchOrderListView {
    private long ID;
    private String BuyerName;
    private Date BillDate;
    /**
     * Both money fields may be null when a row carries no amount; the adapter then shows empty
     * text instead of calling toString.
     */
    private BigDecimal DiffReadyMoney;
    private BigDecimal TodayLoadMoney;


    /**
     * Returns Object's default identity-based string, so none of the order fields appear in it.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public long getID() {
        return ID;
    }

    public void setID(long id) {
        this.ID = id;
    }

    public String getBuyerName() {
        return BuyerName;
    }

    public void setBuyerName(String buyername) {
        this.BuyerName = buyername;
    }

    public BigDecimal getTodayLoadMoney() {
        return TodayLoadMoney;
    }

    public void setTodayLoadMoney(BigDecimal todayLoadMoney) {
        TodayLoadMoney = todayLoadMoney;
    }

    public BigDecimal getDiffReadyMoney() {
        return DiffReadyMoney;
    }

    public void setDiffReadyMoney(BigDecimal diffReadyMoney) {
        DiffReadyMoney = diffReadyMoney;
    }

    public Date getBillDate() {
        return BillDate;
    }

    public void setBillDate(Date billDate) {
        BillDate = billDate;
    }
}
