/*
 * Lists the adjust-goods bills found by a remote search, filtered by two spinners and an optional
 * date button. A change to either spinner, the date, the refresh button or the refresh menu item
 * runs searchTask. Its call() builds the RPC parameters from the current widget values, totals the
 * rows into mSumInfo and builds a new adapter, and successUI then attaches that adapter to the
 * list. The statistics menu item shows the totals of the last search. Tapping a row opens the edit
 * screen for that bill's ID.
 */
package BWP.MobileSale.MobileAdjustGoodsBill;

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

public class MobileAdjustGoodsBillListActivity extends LoginedActivity {

	private Button btnRefresh;
	ListView listView;
	SimpleAdapter adapter;

	private Button buttonDate;
	private Spinner filter;
	private Spinner billStateFilter;
	/**
	 * Holds the row count and the OutMoney sum from the most recent search. Both fields are
	 * rewritten inside call().
	 */
	SumInfo mSumInfo = new SumInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileadjustgoodsbill_list);
		
		this.initButtonRefresh();
		this.initListView();
		this.initFilter();
		this.initButtonDate();
		
		// The first search runs only after all views and listeners are set up, because call()
		// reads the spinners and the date button.
		this.StartQuery();
	}

	private void initButtonRefresh() {
		btnRefresh = (Button) this.findViewById(R.id.Button_Refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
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
		
		// The chosen date is not used in this callback. The search reads the date back from the
		// button's text.
		DialogUtil.AddSelectDateDialog(buttonDate, new DialogUtil.SetDate() {
			@Override
			public void setDate(Date date) {
				StartQuery();
			}
		});
		
	}

	private void initFilter() {
		filter = (Spinner)ActivityUtil.Find(this, R.id.Spinner_Filter);
		
		billStateFilter = (Spinner)this.findViewById(R.id.Spinner_BillStateFilter);
		
		// Both spinners share this one listener, so a new selection in either spinner reruns the
		// search with the current values of both.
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
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取点击的项的数据(HashMap)

				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);

				Intent intent = new Intent();
				// The row's "ID" value must be a Long. It is passed to the edit activity under the
				// same key.
				intent.putExtra("ID", (Long) map.get("ID"));

				intent.setClass(view.getContext(),
						MobileAdjustGoodsBillEditActivity.class);
				startActivityForResult(intent, 3);
			}
		});

	}

	CallableTask searchTask = new CallableTask(this, "查询中...") {
		@Override
		public Object call() throws Exception {
			// 远程调用
			String method = "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/Search";
			RpcObject parameter = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");

			// Both selected items are cast to String, so the spinner adapters must hold strings.
			parameter.setString("SearchKey", (String) filter.getSelectedItem());
			parameter.setString("SearchKey2", (String) billStateFilter.getSelectedItem());

			String dateText = buttonDate.getText().toString();
			// When the button text is empty, no "Date1" parameter is sent at all.
			if (!StringUtil.IsNullOrEmpty(dateText)) {
				parameter.setDate("Date1", DateTimeUtil.ParseDate(dateText));
			}

			DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method,
					parameter);// 数据表
			
			List<RpcObject> rows = table.getRows();
			// For example, three rows with OutMoney 10.50, 4.00 and 2.25 give RowCount 3 and Money
			// 16.75. Money is reset to zero first so that repeated searches do not add up.
			mSumInfo.RowCount = rows.size();
			mSumInfo.Money = BigDecimal.ZERO;
			for(RpcObject row:rows){
				mSumInfo.Money = mSumInfo.Money.add(row.getMoney("OutMoney"));
			}
			// The adapter is built in call() and attached to the ListView only later, in
			// successUI.
			adapter = new SimpleAdapter(MobileAdjustGoodsBillListActivity.this, rows,
					R.layout.order_list_item, columnNames, columnIDs);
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
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			int viewId = view.getId();
			// Only the date column is formatted here. Returning false lets SimpleAdapter bind the
			// other columns in its default way.
			if (viewId == R.id.TextView_Date) {
				TextView tv = (TextView) view;

				tv.setText(DateTimeUtil.FormatDate((Date) data));
				return true;
			}

			return false;
		}

	};

	/**
	 * Pairs by index with columnIDs, so AdjustOutDate goes to TextView_Date, which the view binder
	 * formats as a date.
	 */
	String[] columnNames = { "ID", "OutMoney", "AdjustOutBuyer_Name",
			"AdjustOutDate", "BillState" };
	int[] columnIDs = { R.id.TextView1, R.id.TextView2, R.id.TextView3,
			R.id.TextView_Date, R.id.TextView_BillState };

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids Menu.FIRST and Menu.FIRST + 1 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, 0, "刷新");
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "统计");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			StartQuery();
			break;
		case Menu.FIRST + 1:
			// Shows the totals of the last completed search and does not run a new query.
			DialogUtil.Alert(this,mSumInfo.toString());
			break;
		}
		return super.onOptionsItemSelected(item);
		
	}
	
	class SumInfo {
		public int RowCount;
		public BigDecimal Money;
		@Override
		public String toString(){
			// For example, RowCount 3 and Money 16.75 fill the two placeholders with 3 and 16.75.
			return String.format("共%s条记录,%s元",RowCount, Money);
		}
		
	}
}
