/*
 * Lists breeding logs returned by a search RPC and opens one in BreedLogEditActivity when tapped.
 * Any selection change in the two filter spinners runs searchTask. The task sends both selected
 * strings as SearchKey and SearchKey2, builds a SimpleAdapter over the returned rows and attaches
 * it to the list in successUI. Returning from an editor opened with RequestCode_Open runs the same
 * query again, so edits show up in the list.
 */
package BWP.MobileSale.BreedLog;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Utils;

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
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class BreedLogListActivity extends LoginedActivity {

	Button btnReturn, btnNew;
	private Spinner filter, billStateFilter;
	ListView listView;
	private SimpleAdapter adapter;

	/**
	 * Only the date cell gets custom text, formatted from the row's Date value. Returning false
	 * for every other view lets SimpleAdapter bind it in its default way.
	 */
	SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {

		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			boolean bound = false;
			if (view.getId() == R.id.breedlog_list_item_textviewdate) {
				((TextView) view).setText(DateTimeUtil.FormatDate((Date) data));
				bound = true;
			}
			return bound;
		}
	};

	/**
	 * Parallel to columnIDs: the row key at each index is shown in the view at the same index, so
	 * both arrays must change together.
	 */
	String[] columnNames = new String[] { //
			"ID", "AccountingUnit_Name", "Date", "BreedFactory_Name", "Batch_Name", "BreederCage_Name" //
	};

	int[] columnIDs = new int[] { //
			R.id.breedlog_list_item_textviewid, //
			R.id.breedlog_list_item_textviewaccount, //
			R.id.breedlog_list_item_textviewdate, //
			R.id.breedlog_list_item_textviewfactory, //
			R.id.breedlog_list_item_textviewbatch, //
			R.id.breedlog_list_item_textviewcage //
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.breedlog_list);

		btnReturn = (Button) findViewById(R.id.breedlog_list_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btnNew = (Button) findViewById(R.id.breedlog_list_btn_new);
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.ActivityUtil.Go(view, BreedLogEditActivity.class);
			}
		});

		initFilter();

		initListView();

		try {
			RpcObject.create("/Hatch/BreedingPoultry/Rpcs/RpcSearch");
		} catch (JsonRpcException e) {
			e.printStackTrace();
		}
	}

	private void initFilter() {
		filter = (Spinner) ActivityUtil.Find(this, R.id.breedlog_list_spinnersearch);
		billStateFilter = (Spinner) findViewById(R.id.breedlog_list_spinnerbillstate);
		// One listener serves both spinners, so a change in either reruns the full query with both
		// current values.
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				StartQuery();
			}
		};
		filter.setOnItemSelectedListener(listener);
		billStateFilter.setOnItemSelectedListener(listener);
	}

	CallableTask searchTask = new CallableTask(this, "查询中...") {
		@Override
		public Object call() throws Exception {

			String method = "/Hatch/BreedingPoultry/Rpcs/MobileBreedLogRpc/Search";

			// A new argument object is built per query from the spinners' current selections.
			RpcObject argument = RpcObject.create("/Hatch/BreedingPoultry/Rpcs/RpcSearch");

			argument.setString("SearchKey", (String) filter.getSelectedItem());
			argument.setString("SearchKey2", (String) billStateFilter.getSelectedItem());

			DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method, argument);
			List<RpcObject> rows = table.getRows();

			// The adapter is built here but attached to the list only in successUI, after call()
			// has finished.
			adapter = new SimpleAdapter(BreedLogListActivity.this, rows, R.layout.breedlog_list_item, columnNames,
					columnIDs);

			adapter.setViewBinder(viewBinder);

			return null;
		}

		@Override
		protected void successUI() {
			listView.setAdapter(adapter);
		}
	};

	private void initListView() {
		listView = (ListView) ActivityUtil.Find(this, R.id.breedlog_list_listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				@SuppressWarnings("unchecked")
				HashMap<String, Object> rpcObject = (HashMap<String, Object>) parent.getItemAtPosition(position);

				Intent intent = new Intent();
				intent.putExtra("ID", (Long) rpcObject.get("ID"));
				intent.setClass(view.getContext(), BreedLogEditActivity.class);
				// Started for a result so that onActivityResult can refresh the list when the
				// editor returns.
				startActivityForResult(intent, BreedLogEditActivity.RequestCode_Open);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only returns from the editor trigger a new query; other request codes do nothing.
		switch (requestCode) {
		case BreedLogEditActivity.RequestCode_Open:
			// 重新查询
			StartQuery();
			return;
		default:
			return;
		}
	}

	private void StartQuery() {
		searchTask.execute();
	}

}
