/*
 * Shows the user's sale-out-store bills, read only: number, buyer, money and date.
 */
package BWP.MobileSale.SaleOutStore;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.Date;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

/**
 * Each creation runs one search: onCreate starts searchTask, whose call fetches the rows and
 * builds the adapter on a pool thread, and whose successUI then attaches that adapter on the UI
 * thread.
 */
public class SaleOutStoreListActivity extends LoginedActivity {
	/**
	 * Written in call on the pool thread and read in successUI on the UI thread; it stays null
	 * until a search has returned.
	 */
	private SimpleAdapter adapter;

	/**
	 * Kept in a field so that onCreate can start it after setContentView has built the ListView
	 * that successUI looks up.
	 */
	CallableTask searchTask = new CallableTask(this, "查询中...") {
		@Override
		public Object call() throws Exception {
			DFDataTable table = (DFDataTable) RpcFacade.rpcCall("/Sale/SaleOutStore/Rpcs/MobileSaleOutStoreRpc/Search",
					RpcObject.create("/Sale/Sale/Rpcs/RpcSearch"));
			// The keys and the view ids are paired by position, so ID, Buyer_Name, Money and Date
			// fill TextView1, TextView3, TextView2 and TextView_Date; the two arrays must keep the
			// same length and order.
			adapter = new SimpleAdapter(SaleOutStoreListActivity.this, table.getRows(), R.layout.saleoutstore_list_item,
					new String[] { "ID", "Buyer_Name", "Money", "Date" },
					new int[] { R.id.TextView1, R.id.TextView3, R.id.TextView2, R.id.TextView_Date });
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					// Returning false hands every other view back to SimpleAdapter's default text
					// binding, so only the date view is formatted here, and a null date shows as
					// empty text.
					if (view.getId() != R.id.TextView_Date)
						return false;
					((TextView) view).setText(DateTimeUtil.FormatDate((Date) data));
					return true;
				}
			});
			return null;
		}

		@Override
		protected void successUI() {
			((ListView) ActivityUtil.Find(SaleOutStoreListActivity.this, R.id.ListView)).setAdapter(adapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before the task runs, because successUI finds R.id.ListView
		// in it.
		setContentView(R.layout.saleoutstore_list);
		searchTask.execute();
	}
}
