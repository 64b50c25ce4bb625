/*
 * Shows a filterable list of remain-goods bills fetched from the server, with a row count and
 * money total. onCreate wires the refresh button, the list, two filter spinners and the date
 * button. Each of these, like the refresh menu item, calls StartQuery to run searchTask.
 * searchTask builds the search argument from the filters and an optional date, sums the Money
 * column into mSumInfo and prepares a SimpleAdapter, which successUI attaches to the list. Tapping
 * a row opens the edit screen for that row's ID.
 */
package BWP.MobileSale.RemainGoods;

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

public class RemainGoodsListActivity extends LoginedActivity
{
	private Button btnRefresh;

	private Button buttonDate;

	private Spinner filter;
	private Spinner billStateFilter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remaingoods_list);
		initButtonRefresh();

		initListView();

		initFilter();

		initButtonDate();
		
		// Runs last because searchTask reads the spinners and the date button and successUI sets
		// the list adapter, and the init calls above must create all of these first.
		StartQuery();
		
	}

	private void initButtonRefresh()
	{
		btnRefresh = (Button) findViewById(R.id.Button_Refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				StartQuery();
			}
		});
	}

	private void StartQuery()
	{
		searchTask.execute();
	}

	private void initButtonDate()
	{
		buttonDate = ActivityUtil.FindButton(this, R.id.Button_Date);
		DialogUtil.AddSelectDateDialog(buttonDate,
				new DialogUtil.SetDate(){
					public void setDate(Date date)
					{
						StartQuery();
					}});
	}

	private void initFilter()
	{
		filter = (Spinner) ActivityUtil.Find(this, R.id.Spinner_Filter);
		billStateFilter = (Spinner) findViewById(R.id.Spinner_BillStateFilter);
		

		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				RemainGoodsListActivity.this.StartQuery();
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		};
		filter.setOnItemSelectedListener(listener);
		billStateFilter.setOnItemSelectedListener(listener);
		

	}

	/**
	 * Totals from the latest search, shown by the statistics menu item. Example: rows of 10.50 and
	 * 4.50 give RowCount 2 and Money 15.00.
	 */
	class SumInfo
	{
		public int RowCount;

		public BigDecimal Money;

		public String toString()
		{

			return String.format("共%s条记录,%s元", RowCount, Money);
		}
	}
	
	CallableTask searchTask = new CallableTask(this, "查询中...")
	{

		@Override
		public Object call() throws Exception
		{

			String method = "/Sale/SaleXiWang/Rpcs/RemainGoodsRpc/Search";
			RpcObject argument = RpcObject
					.create("/Sale/Sale/Rpcs/RpcSearch");
			
			// The spinner texts are sent as they are; SearchKey2 carries the bill-state filter.
			argument.setString("SearchKey", (String) filter.getSelectedItem());
			argument.setString("SearchKey2", (String) billStateFilter.getSelectedItem());
			
			String dateText = buttonDate.getText().toString();
			// With no text on the date button, Date1 is not set on the argument.
			if (!StringUtil.IsNullOrEmpty(dateText))
			{
				argument.setDate("Date1", DateTimeUtil.ParseDate(dateText));
			}
			
			DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method,
					argument);

			
			List<RpcObject> rows = table.getRows();
			// The totals are reset on each search, so the statistics item shows the last search
			// that reached this point.
			mSumInfo.RowCount = rows.size();
			mSumInfo.Money = BigDecimal.ZERO;
			for(RpcObject row :rows)
			{
				//加上金额
				mSumInfo.Money=mSumInfo.Money.add(row.getMoney("Money"));			
			}
					
			// columnNames and columnIDs are paired by position; for example, Money goes to
			// TextView2.
			adapter = new SimpleAdapter(RemainGoodsListActivity.this, rows,
					R.layout.order_list_item, columnNames, columnIDs);

			adapter.setViewBinder(viewBinder);
			return null;
		}

		@Override
		protected void successUI()
		{
			listView.setAdapter(adapter);
		}

	};
	ListView listView;

	private void initListView()
	{
		listView = (ListView) ActivityUtil.Find(this, R.id.ListView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Casts the clicked item to a map and passes its ID value to the edit screen,
				// using request code 3.
				HashMap<String,Object> map= (HashMap<String,Object>)parent.getItemAtPosition(position);
				
				Intent intent = new Intent();
				intent.putExtra("ID", (Long) map.get("ID"));
				intent.setClass(view.getContext(), RemainGoodsEditActivity.class);
				startActivityForResult(intent, 3);	

			}
		});
	}

	//数据字段名称与列表项控件一一对应
	String[] columnNames = new String[] { "ID", "Money","Buyer_Name","Date" ,"BillState" };

	int[] columnIDs = new int[] { R.id.TextView1, R.id.TextView2,R.id.TextView3,
			R.id.TextView_Date, R.id.TextView_BillState };

	private SimpleAdapter adapter;

	SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder()
	{

		public boolean setViewValue(View view, Object data,
				String textRepresentation)
		{
			// Only the date column is formatted here; returning false lets SimpleAdapter bind the
			// other columns with its default text handling.
			if (view.getId() == R.id.TextView_Date)
			{
				((TextView) view).setText(DateTimeUtil
						.FormatDate((Date) data));
				return true;
			}
			return false;
		}

	};

	//添加动态菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, Menu.FIRST, 0, "刷新");
		menu.add(0, Menu.FIRST+1, 1, "统计");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Menu.FIRST refreshes like the button, and Menu.FIRST+1 shows the totals of the last
		// search.
		switch (item.getItemId())
		{
			case Menu.FIRST:
				StartQuery();
				break;
			case Menu.FIRST+1:
				DialogUtil.Alert(this, mSumInfo.toString());
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	SumInfo mSumInfo = new SumInfo();

}
