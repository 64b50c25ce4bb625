/*
 * Lets the user search sale-out-store rows for the buyer given in the launching intent and tick
 * several of them. The ticked rows are then returned to the caller. Ticks are tracked in a map
 * keyed by row ID, not in the list view's own state. Because of this, choices survive each new
 * search, which rebuilds the adapter, and the view binder re-ticks any row whose ID is already
 * chosen.
 */
package BWP.MobileSale.Return;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.CallableTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.LinkedHashMap;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class SelectSaleOutStoreActivity extends LoginedActivity {

	private EditText searchKey;
	private SimpleAdapter adapter;
	private ListView listView;
	private Boolean mStarred;

	/**
	 * Keeps insertion order, so the result lists rows in the order they were first ticked;
	 * clicking a row again removes it.
	 */
	LinkedHashMap<Long, RpcObject> selected = new LinkedHashMap<Long, RpcObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.return_selectsaleoutstore);

		Button btnOk = (Button) findViewById(R.id.SaleOutStore_Button_OK);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The chosen rows are returned under the key "Result" as an Object array; an empty
				// selection gives an empty array.
				intent.putExtra("Result", selected.values().toArray());
				setResult(RESULT_OK, intent);

				finish();
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.SaleOutStore_Button_Cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initSearch();

		initListView();

		searchTask.execute();
	}

	/**
	 * Returning false for every other view lets SimpleAdapter apply its default text binding.
	 */
	SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean result = false;

			// The check box column is bound to the row ID; tick it when already selected
			int vid = view.getId();
			if (vid == R.id.return_selectsaleoutstore_listview_check) {
				CheckBox cb = (CheckBox) view;
				result = true;
				cb.setChecked(selected.containsKey(data));
			}

			return result;
		}
	};

	private void initSearch() {
		searchKey = (EditText) findViewById(R.id.SaleOutStore_EditText_Search);

		Button searchButton = (Button) findViewById(R.id.SaleOutStore_Button_Search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchTask.execute();
			}
		});

	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.SaleOutStore_ListView);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// Clicking a row toggles its ID in the selection map, then the binder runs again to
				// redraw the row's check box.
				RpcObject row = (RpcObject) parent.getItemAtPosition(position);
				Long id = row.getLong("ID");
				if (selected.containsKey(id)) {
					selected.remove(id);
				} else {
					selected.put(id, row);
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Column keys pair by position with the view IDs in searchTask, so the row "ID" value is what
	 * the binder receives for the check box.
	 */
	String[] columnNames = new String[] { "SaleOutStore_ID", "Goods_Name", "Price", "ID" };

	CallableTask searchTask = new CallableTask(this, "查询中...") {

		@Override
		public Object call() throws Exception {

			// A missing Buyer_ID extra falls back to 0.
			long buyerId = getIntent().getLongExtra("Buyer_ID", 0);

			RpcObject argument = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
			argument.setString("SearchKey", searchKey.getText().toString());
			// The buyer ID is carried in the LastMaxId field of the search argument.
			argument.setLong("LastMaxId", buyerId);

			DFDataTable table = (DFDataTable) RpcFacade.rpcCall(
					"/Sale/Returns/Rpcs/MobileReturnRpc/SearchSaleOutStore",
					argument);

			List<RpcObject> rows = table.getRows();
			// A new adapter is built on every search, but selected is never cleared, so earlier
			// picks stay in the result.
			adapter = new SimpleAdapter(SelectSaleOutStoreActivity.this, rows,
					R.layout.return_selectsaleoutstore_listview, columnNames, new int[] {
							R.id.return_selectsaleoutstore_listview_id,
							R.id.return_selectsaleoutstore_listview_goodsname,
							R.id.return_selectsaleoutstore_listview_price,
							R.id.return_selectsaleoutstore_listview_check });

			adapter.setViewBinder(binder);

			return null;
		}

		@Override
		protected void successUI() {

			// The new adapter is attached in successUI, so a failed search leaves the previous
			// list showing.
			listView.setAdapter(adapter);
		}
	};
}
