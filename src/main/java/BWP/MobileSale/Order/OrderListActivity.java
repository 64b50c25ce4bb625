/*
 * Lists the user's orders from the server, filtered by the two spinners and an optional date. The
 * refresh button, a spinner change and a date pick all run searchTask, whose call() builds the
 * search from the current widgets and prepares the adapter that successUI installs. Tapping a row
 * opens OrderEditActivity for that order's ID.
 */
package BWP.MobileSale.Order;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.StringUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class OrderListActivity extends LoginedActivity {
	private ListView listView;
	private Spinner filter;
	private Spinner billStateFilter;
	private Button buttonDate;
	/**
	 * Built inside searchTask.call and installed by successUI; every search replaces it with a
	 * fresh adapter over the new rows.
	 */
	private SimpleAdapter adapter;

	/**
	 * Paired by index with columnIDs: ID goes to TextView1, Money to TextView2 and Date to
	 * TextView_Date, so both arrays must keep the same length and order.
	 */
	String[] columnNames = { "ID", "Money", "Buyer_Name", "Date", "BillState" };
	int[] columnIDs = { R.id.TextView1, R.id.TextView2, R.id.TextView3,
			R.id.TextView_Date, R.id.TextView_BillState };

	CallableTask searchTask = new CallableTask(this, "查询中...") {
		@Override
		public Object call() throws Exception {
			RpcObject argument = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
			argument.setString("SearchKey", (String) filter.getSelectedItem());
			argument.setString("SearchKey2", (String) billStateFilter.getSelectedItem());
			// An empty date button means no date filter, and Date1 is then left out of the search
			// altogether.
			String dateText = buttonDate.getText().toString();
			if (!StringUtil.IsNullOrEmpty(dateText)) {
				argument.setDate("Date1", DateTimeUtil.ParseDate(dateText));
			}
			// The reply is cast to DFDataTable, and its rows become the adapter's data as they
			// are.
			DFDataTable table = (DFDataTable) RpcFacade.rpcCall(
					"/Sale/Sale/Rpcs/MobileOrderRpc/Search", argument);
			adapter = new SimpleAdapter(OrderListActivity.this, table.getRows(),
					R.layout.order_list_item, columnNames, columnIDs);
			// Without the binder, SimpleAdapter would show the Date column as the value's default
			// text; the binder formats it first.
			adapter.setViewBinder(viewBinder);
			return null;
		}

		@Override
		protected void successUI() {
			listView.setAdapter(adapter);
		}
	};

	SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			// Only the date view is bound here; returning false for the others lets SimpleAdapter
			// fill them with the value's text as usual.
			if (view.getId() == R.id.TextView_Date) {
				((TextView) view).setText(DateTimeUtil.FormatDate((Date) data));
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		filter = (Spinner) ActivityUtil.Find(this, R.id.Spinner_Filter);
		billStateFilter = (Spinner) ActivityUtil.Find(this, R.id.Spinner_BillStateFilter);
		// One listener serves both spinners. Android also calls onItemSelected when a spinner
		// first sets its selection, so searches can run at start besides the one at the end of
		// onCreate.
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				searchTask.execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		filter.setOnItemSelectedListener(listener);
		billStateFilter.setOnItemSelectedListener(listener);

		buttonDate = ActivityUtil.FindButton(this, R.id.Button_Date);
		DialogUtil.AddSelectDateDialog(buttonDate, new DialogUtil.SetDate() {
			@Override
			public void setDate(Date d) {
				searchTask.execute();
			}
		});
		ActivityUtil.FindButton(this, R.id.Button_Refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchTask.execute();
			}
		});

		listView = (ListView) ActivityUtil.Find(this, R.id.ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// The ID column must arrive as a Long for this cast, and OrderEditActivity
				// receives it under the key ID.
				intent.putExtra("ID", (Long) map.get("ID"));
				intent.setClass(view.getContext(), OrderEditActivity.class);
				startActivity(intent);
			}
		});
		// Runs last, once every view and listener is in place, because call() reads filter,
		// billStateFilter and buttonDate.
		searchTask.execute();
	}
}
