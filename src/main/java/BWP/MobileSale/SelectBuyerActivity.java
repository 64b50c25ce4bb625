/*
 * Lets the user search buyers, mark buyers as starred, and pick one to hand back to the calling
 * screen. onCreate reads the BuyerType and UserVsCustomerSet extras, which decide which search RPC
 * the shared searchTask calls. The task sends the search box text and the mStarred filter, and
 * successUI() puts the returned rows into the list. A tap returns the row as "Result". A long tap
 * flips the row's Starred flag and calls the Add or Remove RPC. A long press on the search button
 * picks the starred filter and searches again.
 */
package BWP.MobileSale;

import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.StringUtil;
import BWP.MobileSale.Util.ViewOnClickTask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class SelectBuyerActivity extends LoginedActivity{	
	private SimpleAdapter	adapter;
	private ListView		listView;
	private EditText		search;
	/**
	 * Tri-state filter sent as the Starred parameter: null, true or false. It is set by the scope
	 * dialog and starts as true in onCreate.
	 */
	private Boolean			mStarred;
	private	String			buyerType;
	/**
	 * Defaults to true when the extra is missing; false switches the search to Search2.
	 */
	private boolean	useUserVsCustomerSet;

	ViewOnClickTask	searchTask = new ViewOnClickTask(this,"查询中...")
	{

		@Override
		public Object call() throws Exception {
			String method= "/Sale/Sale/Rpcs/MobileOrderBuyerRpc/Search";
			if(!useUserVsCustomerSet){
				method = "/Sale/Sale/Rpcs/MobileOrderBuyerRpc/Search2";
			}
			// This check comes last, so when BuyerType matches it overrides both Search and
			// Search2.
			if(buyerType!=null && buyerType.equals("调出客户")){
				method= "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/SearchBuyerByUserVsBuyerSet";
			}
			RpcObject parameter=RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
			parameter.setString("SearchKey", search.getText().toString());
			parameter.setBoolean("Starred", mStarred);
			DFDataTable table = (DFDataTable)RpcFacade.rpcCall(method, parameter);
			List<RpcObject> list= table.getRows();
			// Name and Code go to text views and Starred to the star check box, so each row shows
			// its current starred state.
			adapter=new SimpleAdapter(SelectBuyerActivity.this,list,R.layout.buyer_select_item,
									  new String[] { "Name", "Code", "Starred" },
									  new int[] { R.id.TextView_Name, R.id.TextView_Code, R.id.CheckBox_Star });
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
	/**
	 * Only the buyer ID is sent. The long-click handler calls this directly; the call itself is
	 * queued for CommandService, which runs it off the UI thread.
	 */
	private void RemoveBuyer(long id){
		CommandService.AddCommand(new UserBuyerStarCommand(id, false));
		startService(new Intent(this, CommandService.class));
	}
	
	private void AddBuyer(long id){
		CommandService.AddCommand(new UserBuyerStarCommand(id, true));
		startService(new Intent(this, CommandService.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.selectbuyer);
		Intent intent = getIntent();
		this.buyerType=intent.getStringExtra("BuyerType");
		this.useUserVsCustomerSet=intent.getBooleanExtra("UserVsCustomerSet",true);
		
		listView=(ListView)ActivityUtil.Find(this,R.id.ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				HashMap<String,Object> map = (HashMap<String,Object>)parent.getItemAtPosition(position);
				
				Intent intent =new Intent();
				intent.putExtra("Result", map);
				ActivityUtil.Finish(SelectBuyerActivity.this,intent);
			}
		});
		
		// Long click toggles the starred flag of a buyer and saves it on the server
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {	 
		
				RpcObject object=(RpcObject)parent.getItemAtPosition(position);
				Long buyerID=object.getLong("ID");
				Boolean starred = object.getBoolean("Starred");
				starred=! starred;
				// Writing the flipped value back keeps the row data in line with the check box set
				// just below.
				object.put("Starred", starred);
				
				CheckBox box=(CheckBox)view.findViewById(R.id.CheckBox_Star);
				box.setChecked(starred);
				Log.i("SaleOrder", StringUtil.ToString(starred));
				// Example: a row with Starred false becomes true, its box is checked, and AddBuyer
				// sends its ID.
				if(starred)
					AddBuyer(buyerID);
				else
					RemoveBuyer(buyerID);
				return true;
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
		// Long click picks the search scope: all, starred only or not starred
		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				new AlertDialog.Builder(v.getContext())
				.setTitle("搜索范围")
				.setItems(R.array.search_starred_options,
						  new DialogInterface.OnClickListener() 
						  {
							  @Override
							  public void onClick(DialogInterface dialog, int which)
							  {
								  // which is the index of the chosen entry in
								  // search_starred_options. Any other index leaves mStarred
								  // unchanged, but the search still runs.
								  switch (which)
								  {
								  case 0:
									mStarred = null;
									break;
								  case 1:
									mStarred = true;
									break;
								  case 2:
									mStarred = false;
									break;
								  }
								  
								  BeginSearch();
							   }
						   }
				)
				.show();
				return true;
			}
		});

		// Set before the first search, so the opening list shows only starred buyers.
		mStarred = true;
		
		searchTask.execute();
	}
	
}
