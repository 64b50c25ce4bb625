/*
 * Feeds BranchOrderListView rows into a ListView and keeps them free of duplicate order IDs. The
 * constructor records the IDs of the initial list. addItem appends a row and AddRefreshItem
 * prepends one, and both skip any ID already recorded. Only these two methods keep the ID list in
 * step with Items. getView fills one recycled row layout per position straight from Items.
 */
package BWP.MobileSale.BranchOrder;

import BWP.MobileSale.R;
import BWP.MobileSale.Util.DateTimeUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BranchOrderListViewAdapter extends BaseAdapter {

    /**
     * The caller's list is stored as is, not copied, so appends and prepends here also change the
     * list that was passed in.
     */
    List<BranchOrderListView> Items;
    private LayoutInflater inflater;
    /**
     * Parallel record of every ID added so far. contains() is a linear scan, so each add costs
     * O(n).
     */
    List<Long> itemIds;

    public BranchOrderListViewAdapter(List<BranchOrderListView> items, Context context) {
        Items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemIds = new ArrayList<Long>();
        setItemsId();
    }

    /**
     * The initial list is taken as given. Duplicate IDs already in it stay in Items, and their IDs
     * are recorded twice.
     */
    private void setItemsId() {
        Iterator<BranchOrderListView> it = Items.iterator();
        while (it.hasNext()) {
            BranchOrderListView item = it.next();
            itemIds.add(item.getID());
        }
    }

    @Override
    public int getCount() {
        return Items.size();
    }

    @Override
    public Object getItem(int position) {
        return Items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position, not the order ID, is reported as the item ID, so it changes when
        // AddRefreshItem shifts rows down.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the inflated layout, so only a new row is inflated. Every
        // field is then overwritten, so no old values stay in a reused view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.branchorder_listinner, null);
        }

        TextView txtID = (TextView) convertView.findViewById(R.id.TextView_ID);
        txtID.setText(Long.toString(Items.get(position).getID()));

        TextView txtBuyerName = (TextView) convertView.findViewById(R.id.TextView_Buyer);
        txtBuyerName.setText(Items.get(position).getBuyerName());

        TextView txtBillDate = (TextView) convertView.findViewById(R.id.TextView_BillDate);
        txtBillDate.setText(DateTimeUtil.FormatDate(Items.get(position).getBillDate()));

        TextView txtDiffReadyMoney = (TextView) convertView.findViewById(R.id.TextView_DiffReadyMoney);
        // A null amount is shown as empty text, so a recycled row never keeps the previous row's
        // amount.
        if(Items.get(position).getDiffReadyMoney()!=null){
            txtDiffReadyMoney.setText(Items.get(position).getDiffReadyMoney().toString());
        }else{
            txtDiffReadyMoney.setText("");
        }

        TextView txtTodayLoadMoney = (TextView) convertView.findViewById(R.id.TextView_TodayLoadMoney);
        if(Items.get(position).getTodayLoadMoney()!=null){
            txtTodayLoadMoney.setText(Items.get(position).getTodayLoadMoney().toString());
        }else{
            txtTodayLoadMoney.setText("");
        }

        return convertView;
    }


    public void addItem(BranchOrderListView item) {
        if (!itemIds.contains(item.getID())) {
            Items.add(item);
            itemIds.add(item.getID());
        }
    }


    public void AddRefreshItem(BranchOrderListView item){
        // Each accepted row goes to index 0. Rows A, B, C added in that order end up as C, B, A at
        // the top of the list.
        if(!itemIds.contains(item.getID())){
            Items.add(0,item);
            itemIds.add(item.getID());
        }
    }
}
