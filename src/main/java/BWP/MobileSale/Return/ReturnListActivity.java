/*
 * Lists return bills from the server, filtered by two spinners and an optional date, and keeps a
 * count and money total for them. Every trigger goes through StartQuery to the shared searchTask:
 * onCreate, the refresh button, a spinner change, a date pick and the refresh menu item. The
 * task's call() builds the search argument from the current widget state, fetches the rows, totals
 * them into mSumInfo and prepares a new adapter; successUI then installs that adapter. Tapping a
 * row opens ReturnEditActivity for that bill's ID.
 */
package BWP.MobileSale.Return;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.StringUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class ReturnListActivity extends LoginedActivity {
	ListView listView;
	private Button btnRefresh;
	private Spinner filter;
	private Spinner billStateFilter;
	private Button buttonDate;
	/**
	 * Parallel to columnIDs: the row field at index i is shown in view i, e.g. "ReturnsTime" goes
	 * to TextView_Date.
	 */
	String[] columnNames = { "ID", "Money", "Buyer_Name", "ReturnsTime",
			"BillState" };
	int[] columnIDs = { R.id.TextView1, R.id.TextView2, R.id.TextView3,
			R.id.TextView_Date, R.id.TextView_BillState };
	private SimpleAdapter adapter;

	/**
	 * Holds the totals of the last completed search, shown by the statistics menu item. Money
	 * stays null until a search has run, so the text shows null in that place.
	 */
	class SumInfo {
		public int RowCount;
		public BigDecimal Money;

		public String toString() {
			return String.format("共%s条记录,%s元", RowCount, Money);
		}
	}

	SumInfo mSumInfo = new SumInfo();

	/**
	 * One task instance serves every search. call() only prepares the adapter; successUI attaches
	 * it to the list.
	 */
	CallableTask searchTask = new CallableTask(this, "查询中...") {

		@Override
		public Object call() throws Exception {
			String method = "/Sale/Returns/Rpcs/MobileReturnRpc/Search";
			RpcObject argument = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
			// The selected entry of each spinner is sent as is, so the server-side matching
			// depends on the spinner entries themselves.
			argument.setString("SearchKey", (String) filter.getSelectedItem());
			argument.setString("SearchKey2",
					(String) billStateFilter.getSelectedItem());
			String dateText = buttonDate.getText().toString();
			// An empty date button means no date filter, and Date1 is then left unset.
			if (!StringUtil.IsNullOrEmpty(dateText)) {
				argument.setDate("Date1", DateTimeUtil.ParseDate(dateText));
			}
			DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method,
					argument);
			List<RpcObject> rows = table.getRows();
			// The total is rebuilt from zero on every search. For example, rows with Money 10.50
			// and 4.50 give RowCount 2 and Money 15.00.
			mSumInfo.RowCount = rows.size();
			mSumInfo.Money = BigDecimal.ZERO;
			for (RpcObject row : rows) {
				mSumInfo.Money = mSumInfo.Money.add(row.getMoney("Money"));
			}
			// The RpcObject rows serve directly as the adapter's row maps, so a later row click
			// reads these same objects.
			adapter = new SimpleAdapter(ReturnListActivity.this, rows,
					R.layout.order_list_item, columnNames, columnIDs);
			adapter.setViewBinder(viewBinder);
			return null;
		}

		protected void successUI() {
			listView.setAdapter(adapter);
		}

	};

	SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean bound = false;
			int id = view.getId();
			// Only the date column is formatted here. Returning false for the other views lets
			// SimpleAdapter's default text binding show them through their string form.
			if (id == R.id.TextView_Date) {
				((TextView) view).setText(DateTimeUtil
						.FormatDate((Date) data));
				bound = true;
			}
			return bound;
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_list);
		initButtonRefresh();
		initListView();
		initFilter();
		initButtonDate();
		// Runs last so that filter, billStateFilter and buttonDate are already assigned when
		// call() reads them.
		StartQuery();
	}

	private void initButtonRefresh() {
		btnRefresh = (Button) findViewById(R.id.Button_Refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartQuery();
			}
		});
	}

	private void StartQuery() {
		searchTask.execute();
	}

	private void initButtonDate() {
		buttonDate = ActivityUtil.FindButton(this, R.id.Button_Date);
		DialogUtil.AddSelectDateDialog(buttonDate, new DialogUtil.SetDate() {

			@Override
			public void setDate(Date d) {
				StartQuery();
			}
		});
	}

	private void initFilter() {
		filter = (Spinner) ActivityUtil.Find(this, R.id.Spinner_Filter);
		billStateFilter = (Spinner) findViewById(R.id.Spinner_BillStateFilter);
		// One listener serves both spinners, so a change in either reruns the search using both
		// current selections.
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				StartQuery();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		filter.setOnItemSelectedListener(listener);
		billStateFilter.setOnItemSelectedListener(listener);
	}

	private void initListView() {
		listView = (ListView) ActivityUtil.Find(this, R.id.ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked item is the row map supplied to the adapter. Its ID is passed to
				// ReturnEditActivity, with request code 3 for the result.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("ID", (Long) map.get("ID"));
				intent.setClass(view.getContext(), ReturnEditActivity.class);
				startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids Menu.FIRST (refresh) and Menu.FIRST+1 (totals) must match the cases in
		// onOptionsItemSelected.
		menu.add(0, Menu.FIRST, 0, "刷新");
		menu.add(0, Menu.FIRST+1, 1, "统计");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST: {
			StartQuery();
			break;
		}
		// Shows the totals of the last finished search; it does not start a fresh count.
		case Menu.FIRST+1: {
			DialogUtil.Alert(this, mSumInfo.toString());
			break;
		}
		}

		return super.onOptionsItemSelected(item);
	}
}
