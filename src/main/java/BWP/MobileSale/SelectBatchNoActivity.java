/*
 * Lets the user search batch numbers on the server and pick one to hand back to the calling
 * screen. The shared searchTask sends the search box text to the BatchNoSearch RPC. Its call()
 * builds a SimpleAdapter from the returned rows, and its successUI() attaches that adapter to the
 * list. A search runs once when the activity is created and again on each press of the search
 * button. Tapping a row finishes the activity with that row as the "Result" extra.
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

public class SelectBatchNoActivity extends LoginedActivity{	
	private SimpleAdapter	adapter;
	private ListView		listView;
	private EditText		search;
	
	/**
	 * call() reads search and successUI() writes to listView, so onCreate must assign both before
	 * execute() is first reached.
	 */
	ViewOnClickTask	searchTask = new ViewOnClickTask(this,"查询中...")
	{

		@Override
		public Object call() throws Exception {
			String method= "/Sale/Sale/Rpcs/MobileOrderRpc/BatchNoSearch";
			RpcObject parameter=RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
			parameter.setString("SearchKey", search.getText().toString());
			DFDataTable table = (DFDataTable)RpcFacade.rpcCall(method, parameter);
			List<RpcObject> list= table.getRows();
			// Only the "Name" value of each row is shown, in TextView_Name; each search builds a
			// fresh adapter that replaces the previous one.
			adapter=new SimpleAdapter(SelectBatchNoActivity.this,list,R.layout.batchno_select_item,new String[]{"Name"},new int[]{R.id.TextView_Name});
			return null;
		}
		@Override
		protected void successUI()
		{
			listView.setAdapter(adapter);
		}
	
	};

	private void BeginSearch()
	{
		searchTask.execute();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.selectbuyer);
		
		listView=(ListView)ActivityUtil.Find(this,R.id.ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// The clicked row object itself is what goes back to the caller under "Result".
				HashMap<String,Object> map = (HashMap<String,Object>)parent.getItemAtPosition(position);
				RpcObject object=(RpcObject)parent.getItemAtPosition(position);
				object.getLong("ID");
				
				Intent intent =new Intent();
				intent.putExtra("Result", map);
				ActivityUtil.Finish(SelectBatchNoActivity.this,intent);
			}
		});

		search = (EditText)ActivityUtil.Find(this,R.id.EditText_Search);

		Button	button = (Button)ActivityUtil.Find(this,R.id.Button_Search);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BeginSearch();
			}
		});

		// The first search runs only after every view is found, using whatever text the search box
		// holds at creation.
		searchTask.execute();
	}
	
}
