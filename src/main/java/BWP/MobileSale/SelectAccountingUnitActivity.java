/*
 * Lets a logged-in user search accounting units on the server and pick one, handing the chosen row
 * back to the calling screen. When the screen opens, and on each tap of the search button, a
 * background task sends the search box text as SearchKey in an RPC call. It wraps the returned
 * table rows in an adapter that shows their Name column, and attaches that adapter once the task
 * succeeds. Tapping a row finishes the activity with that row under the "Result" extra.
 */
package BWP.MobileSale;

import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.ViewOnClickTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class SelectAccountingUnitActivity extends LoginedActivity {
	private ListView listView;
	private SimpleAdapter adapter;
	private EditText search;
	/**
	 * call builds the adapter off the UI thread and successUI attaches it, so the adapter field
	 * carries the result between the two steps.
	 */
	ViewOnClickTask searchTask = new ViewOnClickTask(this,"查询中...") {
		@Override
		public Object call() throws Exception {
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/AccountingUnitSearch";
			RpcObject argument = RpcObject
					.create("/Sale/Sale/Rpcs/RpcSearch");
			argument.setString("SearchKey", search.getText().toString());
			DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method,
					argument);
			List<RpcObject> rows = table.getRows();
			// Reuses the batch-number item layout only for its name text view.
			adapter = new SimpleAdapter(SelectAccountingUnitActivity.this, rows,
					R.layout.batchno_select_item, new String[] { "Name" },
					new int[] { R.id.TextView_Name });
			return null;
		}

		@Override
		protected void successUI() {
			listView.setAdapter(adapter);
		}
	};
	
	private void BeginSearch() {
		searchTask.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buyer-select layout supplies the list, search box and button looked up below.
		setContentView(R.layout.selectbuyer);
		listView = (ListView) ActivityUtil.Find(this, R.id.ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				// The item is the table row given to the adapter, passed back whole to the caller.
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("Result", map);
				ActivityUtil.Finish(SelectAccountingUnitActivity.this, intent);
			}
		});
		search = (EditText) ActivityUtil.Find(this, R.id.EditText_Search);
		Button btn = (Button) ActivityUtil.Find(this, R.id.Button_Search);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BeginSearch();
			}
		});
		// Searches once on open with the box's current text, so the list fills before any tap.
		searchTask.execute();
	}
}
