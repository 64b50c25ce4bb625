/*
 * Lets the user pick several goods for a return, each with a quantity, and hand them back to the
 * caller. Searches go through BeginSearch to searchTask, which sends the search text and the
 * mStarred filter to the server and builds a new adapter. The binder ticks a row's checkbox when
 * its ID is in selected. Tapping a row toggles it in selected and, when adding, prompts for a
 * quantity that is written into the same row object. A long press flips the row's star and queues
 * a command for CommandService. OK returns the selected rows in the order they were picked.
 */
package BWP.MobileSale.Return;

import BWP.MobileSale.CommandService;
import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.UserGoodsStarCommand;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.OnPromptGoodsListener;
import BWP.MobileSale.Util.StringUtil;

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

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class ReturnSelectGoodsActivity extends LoginedActivity {
	private EditText searchKey;
	private SimpleAdapter adapter;
	private ListView listView;
	private String MannerReturn = "退货拉回";
	private String MannerAbort = "丢弃或销毁";
	/**
	 * Holds null, true or false, sent to the server as Starred. It is set from the long-press menu
	 * on the search button and starts as true in onCreate.
	 */
	private Boolean mStarred;

	SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean bound = false;
			int id = view.getId();
			// The CheckBox column is fed the row's ID, so its state comes from selected instead.
			// Returning true skips SimpleAdapter's default Checkable binding, which expects a
			// Boolean. CheckBox_Star receives the Boolean Starred value and keeps that default
			// binding.
			if (id == R.id.CheckBox) {
				CheckBox box = (CheckBox) view;
				box.setChecked(selected.containsKey(data));
				bound = true;
			}
			return bound;
		}

	};

	CallableTask searchTask = new CallableTask(this, "查询中...") {

		@Override
		public Object call() throws Exception {
			String method = "/Sale/Returns/Rpcs/MobileReturnGoodsRpc/Search";
			RpcObject argument = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
			argument.setString("SearchKey", searchKey.getText().toString());
			// A null mStarred is passed on as null.
			argument.setBoolean("Starred", mStarred);
			DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method,
					argument);
			List<RpcObject> rows = table.getRows();
			adapter = new SimpleAdapter(ReturnSelectGoodsActivity.this, rows,
					R.layout.goods_multiselect_item, new String[] { "Name",
							"Code", "ID", "Starred" }, new int[] {
							R.id.TextView_Name, R.id.TextView_Code,
							R.id.CheckBox, R.id.CheckBox_Star });
			adapter.setViewBinder(binder);
			return null;
		}

		protected void successUI() {
			listView.setAdapter(adapter);
		}

	};

	/**
	 * Keyed by goods ID and kept across searches, so goods picked under one search key stay picked
	 * and show ticked when they appear in a later result. Insertion order decides the order of the
	 * returned array.
	 */
	LinkedHashMap<Long, RpcObject> selected = new LinkedHashMap<Long, RpcObject>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_selectgoods);
		searchKey = (EditText) ActivityUtil.Find(this, R.id.EditText_Search);
		Button searchButton = (Button) ActivityUtil.Find(this,
				R.id.Button_Search);
		listView = (ListView) ActivityUtil.Find(this, R.id.ListView);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				RpcObject data = (RpcObject) parent.getItemAtPosition(position);
				Long id = data.getLong("ID");
				// A second tap on a picked row drops it from selected. Any quantity already
				// entered stays on the row object itself.
				if (selected.containsKey(id))
					selected.remove(id);
				else {
					selected.put(id, data);
					// The row's current UnitNum prefills the prompt; a null value gives an empty
					// field.
					BigDecimal number = data.getMoney("UnitNum");
					String numStr = "";
					if (number != null)
						numStr = number.toString();
					try {
						DialogUtil.PromptGoods(ReturnSelectGoodsActivity.this, "请输入",
								numStr, "", new OnPromptGoodsListener() {
									@Override
									public void OnPrompt(String num,
											String handleType) {
										// Writes into the same RpcObject that is held in selected,
										// so the returned result carries the entered quantity.
										// handleType is ignored.
										data.setMoney("UnitNum", StringUtil
												.ParseMoney(num));
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("错误：" + e.getMessage());
					}
				}
				// Rebinding draws the row's tick from selected.
				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("SaleReturn", "setOnItemLongClickListener");
				RpcObject data = (RpcObject) parent.getItemAtPosition(position);
				Long goodsID = data.getLong("ID");
				// The star is flipped locally, on the row map and on the visible checkbox, so the
				// list shows the change at once without a new search.
				Boolean starred = data.getBoolean("Starred");
				starred = !starred;
				data.put("Starred", starred);
				CheckBox box = (CheckBox) view.findViewById(R.id.CheckBox_Star);
				box.setChecked(starred);
				Log.i("SaleReturn", StringUtil.ToString(starred));
				UserGoodsStarCommand command = new UserGoodsStarCommand(
						goodsID, starred);
				// The command is queued first, then the service is started so it can pick up the
				// queue.
				CommandService.AddCommand(command);
				Intent intent = new Intent();
				intent.setClass(view.getContext(), CommandService.class);
				startService(intent);
				// Returning true consumes the long press, so the ordinary click toggle does not
				// also run.
				return true;
			}

		});
		Button okButton = (Button) ActivityUtil.Find(this, R.id.Button_OK);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The values become an Object[] of RpcObject rows under "Result". For example,
				// picking goods 7 and then 3 returns them in that order.
				intent.putExtra("Result", selected.values().toArray());
				ActivityUtil.Finish(ReturnSelectGoodsActivity.this, intent);
			}
		});
		Button cancelButton = (Button) ActivityUtil.Find(this,
				R.id.Button_Cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BeginSearch();
			}
		});
		searchButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(v.getContext()).setTitle("搜索范围")
						.setItems(R.array.search_starred_options,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Option 0 sets the filter to null, 1 to true and 2 to
										// false; the search then reruns with the new value.
										switch (which) {
										case 0: {
											mStarred = null;
											break;
										}
										case 1: {
											mStarred = true;
											break;
										}
										case 2: {
											mStarred = false;
											break;
										}
										}
										BeginSearch();
									}
								}).show();
				return true;
			}
		});

		// The first search runs with Starred set to true.
		mStarred = true;
		BeginSearch();
	}

	void BeginSearch() {
		searchTask.execute();
	}
}
