/*
 * Searches stores on the server by a key typed by the user and returns the tapped store to the
 * caller. searchTask sends the text from the search box as SearchKey and gets back a table. It
 * binds each row's "Name" to a list item. Tapping a row finishes the activity with that row's map
 * as the "Result" extra. One search runs on open, and each press of the search button starts
 * another.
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

public class SelectStoreActivity extends LoginedActivity {
	// 查询
	private EditText search;
	// 查询出的列表
	private ListView listView;
	
	/**
	 * Each search builds a new adapter, and successUI swaps it into the list.
	 */
	private SimpleAdapter adapter;
	
	// 查询任务
	ViewOnClickTask searchTask = new ViewOnClickTask(this, "查询中...") {
		@Override
		public Object call() throws Exception {
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/StoreSearch";
			RpcObject argument = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
			// The key is read when the task runs, so it always uses the box's current text.
			argument.setString("SearchKey", search.getText().toString());
			DFDataTable table = (DFDataTable)RpcFacade.rpcCall(method, argument);
			// The table's rows feed the adapter directly, with only the Name column shown through
			// the batchno_select_item layout.
			List<RpcObject> rows = table.getRows();
			adapter = new SimpleAdapter(SelectStoreActivity.this,
					rows, R.layout.batchno_select_item,
					new String[] { "Name" },
					new int[] { R.id.TextView_Name });
			return null;
		}
		
		@Override
		protected void successUI() {
			listView.setAdapter(adapter);
		}
	};
	
	// 开始查询
	private void BeginSearch() {
		searchTask.execute();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide ListView, EditText_Search and Button_Search, which are looked up
		// below.
		setContentView(R.layout.selectbuyer);
		
		listView = (ListView) ActivityUtil.Find(this, R.id.ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's items are the table rows, so this cast relies on each row object
				// being a HashMap.
				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				// The whole row map is returned, not just the name, so the caller can read any
				// column.
				intent.putExtra("Result", map);
				ActivityUtil.Finish(SelectStoreActivity.this, intent);
			}
		});
		
		// search must be set before searchTask first runs at the end of onCreate, because call
		// reads it.
		this.search = (EditText) ActivityUtil.Find(this, R.id.EditText_Search);
		Button button = (Button) ActivityUtil.Find(this, R.id.Button_Search);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BeginSearch();
			}
		});
		// The first search runs with the box's initial text, so a list is shown before the user
		// types anything.
		searchTask.execute();
	}
	
}
