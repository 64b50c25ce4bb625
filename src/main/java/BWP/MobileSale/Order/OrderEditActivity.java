/*
 * Edits one sales order held as an RpcObject in mDmo, which is either loaded by ID or newly
 * created, and saves, checks, unchecks or deletes it through MobileOrderRpc calls. onCreate reads
 * server display and permission flags, then initBillTask loads the bill. Its successUI derives the
 * save, delete and uncheck flags from BillState, wires the controls in initControls, and only then
 * renders with applyToUI. Every change (a picker result, a detail edit, a list gesture or a menu
 * action) first writes into mDmo or its Details list and then calls applyToUI, which rebuilds the
 * text fields, the total and the list adapter from mDmo. Save, check and uncheck finish this
 * screen and reopen it with the bill ID, so the bill state is reloaded from the server.
 */
package BWP.MobileSale.Order;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.SelectAccountingUnitActivity;
import BWP.MobileSale.SelectBuyerActivity;
import BWP.MobileSale.SelectGoodsActivity;
import BWP.MobileSale.SelectRemarkActivity;
import BWP.MobileSale.SelectStoreActivity;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.OnPromptListener;
import BWP.MobileSale.Util.StringUtil;
import BWP.MobileSale.Util.ViewOnClickTask;
import BWP.widget.SelectSimpleAdapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.ManyList;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

/**
 * Extends LoginedActivity. All server work goes through CallableTask and ViewOnClickTask
 * instances: call holds the RPC work, and successUI holds the view updates that follow it.
 */
public class OrderEditActivity extends LoginedActivity {
	private Button btnReturn;
	/**
	 * The bill being edited. Every control reads from it in applyToUI and every picker result
	 * writes into it, so initBillTask must set it before initControls or applyToUI run.
	 */
	private RpcObject mDmo;
	/**
	 * Bill ID taken from the ID extra; 0 or less means a new bill. saveTask replaces it with the
	 * ID returned by Insert.
	 */
	private long mBillID;
	/**
	 * Detail rows returned by loadTQTask's RPC. They are held between its call and its successUI,
	 * which copies them into Details.
	 */
	private List<RpcObject> mDetails;
	private TextView textView_BuyerName;
	private TextView textView_Balance;
	private TextView textView_AccountingUnit;
	private TextView textView_StoreName;
	private TextView textViewDetailCount;
	private TextView textViewRemark;
	private TextView button_Date;
	private ListView listView;
	/**
	 * Row highlighted by the adapter in applyToUI; -1 highlights none. It is reset to -1 whenever
	 * rows are removed, so it cannot point past the list.
	 */
	private int selectedPosition = -1;
	/**
	 * Row scrolled to after each adapter rebuild. The scroll listener, the search and goods
	 * selection update it, and applyToUI clamps it to the last row.
	 */
	private int firstVisiblePosition;

	/**
	 * Server-supplied display and edit switches, all set once in CheckVisible; any lookup that
	 * fails leaves its flag false.
	 */
	private boolean isOrNotShowBalance;

	private boolean isOrNotShowSecond;

	private boolean isOrNotShowAccountingUnitAndStore;

	private boolean isEditSecond;

	private boolean isEditMain;

	private boolean showRemark;

	/**
	 * The detail row opened for editing. It is the same object held in Details, not a copy, and
	 * being public and static it is reachable without this instance.
	 */
	public static RpcObject EditingDetail;

	/**
	 * Decides whether the bill can be changed: when false, the save, date, buyer, goods and picker
	 * controls are hidden and the remark becomes read-only. It starts true and is recomputed from
	 * BillState once the bill is loaded.
	 */
	private boolean mEnableSave = true;
	/**
	 * Server permissions that are only queried for existing bills, so a new bill keeps them false.
	 */
	boolean mEnableCheck = false;
	boolean mEnableUnCheck = false;
	boolean mEnableDelete = false;
	boolean mShowUnCheck = false;
	boolean enableSaleXiWang = false;

	/**
	 * Request codes matched in onActivityResult. Each picker is started with its own code, so its
	 * result reaches the right Receive method.
	 */
	static final int RequestCode_Open = 3;
	static final int RequestCode_EditDetail = 4;
	static final int RequestCode_SelectBuyer = 1;
	static final int RequestCode_SelectGoods = 2;
	static final int RequestCode_SelectRemark = 5;
	static final int RequestCode_SelectAccountingUnit = 6;
	static final int RequestCode_SelectStore = 7;

	/**
	 * Menu item IDs created in onCreateOptionsMenu and dispatched in onOptionsItemSelected.
	 */
	private static final int Option_FindDetail = 0;
	private static final int Option_ClearDetail = 1;



	CallableTask initBillTask = new CallableTask(this, "读取单据中...") {
		@Override
		public Object call() throws Exception {
			// A positive ID loads the stored bill and asks the server whether it may be checked or
			// unchecked. Otherwise a fresh MobileOrder object is created and dated now.
			if (mBillID > 0) {
				{
					String method = "/Sale/Sale/Rpcs/MobileOrderRpc/Load";
					mDmo = (RpcObject) RpcFacade.rpcCall(method, mBillID);
				}
				{
					String method = "/Sale/Sale/Rpcs/MobileOrderRpc/EnableCheck";
					mEnableCheck = (Boolean) RpcFacade.rpcCall(method, mBillID);
				}
				{
					String method = "/Sale/Sale/Rpcs/MobileOrderRpc/EnableUnCheck";
					mEnableUnCheck = (Boolean) RpcFacade.rpcCall(method, mBillID);
				}
			} else {
				mDmo = RpcObject.create("/Sale/Sale/BO/MobileOrder");
				mDmo.setDate("Date", new Date());
			}

			return null;
		}

		@Override
		protected void successUI() {
			// Save and delete are allowed only while BillState is 0, delete only on a stored bill,
			// and the uncheck button needs state 1. These flags must be set before initControls,
			// which reads them to hide controls.
			mEnableSave = mDmo.getNamedValue("BillState").getValue() == 0;
			mEnableDelete = mBillID > 0 && mDmo.getNamedValue("BillState").getValue() == 0;
			mShowUnCheck = (mDmo.getNamedValue("BillState").getValue() == 1);
			// initControls looks up the views that applyToUI writes to, so it has to run first.
			initControls();
			applyToUI();
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_edit);
		mBillID = getIntent().getLongExtra("ID", 0);
		btnReturn = (Button) findViewById(R.id.Order_Button_Return);
		// Runs before the bill task so the flags already exist when initControls reads them; the
		// balance row is hidden here based on the first flag.
		CheckVisible();
		if (!isOrNotShowBalance) {
			findViewById(R.id.balanceLayout).setVisibility(View.GONE);
		}
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		initBillTask.execute();

	}

	/**
	 * Fills the display flags with direct RpcFacade calls. The remark and SaleXiWangEnable lookups
	 * sit in their own try blocks, so they are still tried after an earlier lookup fails, and any
	 * failure simply leaves that flag false.
	 */
	private void CheckVisible() {
		// the first failing lookup skips the remaining ones in this group
		try {
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsOrNotShowBalance";
			isOrNotShowBalance = (Boolean) RpcFacade.rpcCall(method);
			method = "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsOrNotShowSecond";
			isOrNotShowSecond = (Boolean) RpcFacade.rpcCall(method);
			method = "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsOrNotShowAccountingUnitAndStore";
			isOrNotShowAccountingUnitAndStore = (Boolean) RpcFacade
					.rpcCall(method);
			method = "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsEditSecond";
			isEditSecond = (Boolean) RpcFacade.rpcCall(method);
			method = "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsEditMain";
			isEditMain = (Boolean) RpcFacade.rpcCall(method);
		} catch (Exception e) {

		}
		try {
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/ShowRemark";
			showRemark = (Boolean) RpcFacade.rpcCall(method);
		} catch (Exception e) {

		}

		{
			try {
				String method = "/Sale/Sale/Rpcs/MobileSaleClientRpc/SaleXiWangEnable";
				enableSaleXiWang = (Boolean) RpcFacade.rpcCall(method);
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled pickers change nothing; only RESULT_OK results are routed to their Receive
		// method.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case RequestCode_SelectBuyer:
					ReceiveSelectBuyerResult(intent);
					break;
				case RequestCode_SelectGoods:
					ReceiveSelectGoodsResult(intent);
					break;
				case RequestCode_EditDetail:
					ReceiveEditDetail(intent);
					break;
				case RequestCode_SelectRemark:
					ReceiveSelectRemarkResult(intent);
					break;
				case RequestCode_SelectAccountingUnit:
					ReceiveSelectAccountingUnitResult(intent);
					break;
				case RequestCode_SelectStore:
					ReceiveSelectStoreResult(intent);
					break;
			}
		}
	}

	/**
	 * The result map carries Name and ID; both are stored on the bill before the screen is
	 * redrawn.
	 */
	private void ReceiveSelectAccountingUnitResult(Intent intent) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) intent
				.getSerializableExtra("Result");
		mDmo.setString("AccountingUnit_Name", (String) map.get("Name"));
		mDmo.setLong("AccountingUnit_ID", (Long) map.get("ID"));
		applyToUI();

	}

	private void ReceiveSelectStoreResult(Intent intent) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) intent
				.getSerializableExtra("Result");
		mDmo.setString("Store_Name", (String) map.get("Name"));
		mDmo.setLong("Store_ID", (Long) map.get("ID"));
		applyToUI();
	}

	/**
	 * Order matters only relative to applyToUI: each Init method assigns a view field that
	 * applyToUI later writes to.
	 */
	private void initControls() {
		InitButtonSave();
		InitButtonCheck();
		InitButtonUnCheck();
		InitButtonDelete();
		InitLoadTQSave();
		InitLoadTQSave2();
		InitListView();
		InitRemark();
		InitBuyer();
		InitDate();
		InitStore();
		InitAccountingUnit();
	}

	private void InitDate() {
		button_Date = (TextView) ActivityUtil.Find(this,
				R.id.Order_Button_Date);
		// On a read-only bill the date view gets no click handler, so it only displays the value.
		if (!mEnableSave) {
			button_Date.setHint("");
		} else

		{
			button_Date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					OnDateSetListener onDateSetListener = new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker datePicker, int year,
												int month, int day) {
							// 保存用户选择好的日期时间。
							Calendar calendar = Calendar.getInstance();
							// DatePicker months are 0-based like Calendar's, so the values pass
							// through unchanged. RemoveTime then strips the time part before the
							// date is stored.
							calendar.set(year, month, day);
							Date date = DateTimeUtil
									.RemoveTime(calendar.getTime());
							mDmo.setDate("Date", date);
							applyToUI();
						}
					};

					// The dialog opens on the date currently shown, which is parsed from the
					// displayed text by SafeParseCalendar.
					String dateStr = button_Date.getText().toString();
					Calendar calendar = DateTimeUtil
							.SafeParseCalendar(dateStr);
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							v.getContext(), onDateSetListener,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DATE));
					datePickerDialog.show();
				}
			});
		}

	}

	private void InitBuyer() {
		textView_BuyerName = (TextView) ActivityUtil.Find(this,
				R.id.Order_TextView_BuyerName);
		// textView_Balance is assigned only when balances are shown. applyToUI calls SetBalance
		// under the same flag, so the field is not read otherwise.
		if (isOrNotShowBalance) {
			textView_Balance = (TextView) ActivityUtil.Find(this,
					R.id.Order_TextView_Balance);
		}

		Button searchBuyerButton = ActivityUtil.FindButton(this,
				R.id.Order_Button_SelectBuyer);
		if (!mEnableSave) {
			searchBuyerButton.setVisibility(View.GONE);
		} else {
			searchBuyerButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(v.getContext(), SelectBuyerActivity.class);
					startActivityForResult(intent,
							OrderEditActivity.RequestCode_SelectBuyer);
				}

			});
		}
	}

	private void InitAccountingUnit() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.accountingUnitUI);
		// The accounting unit and store rows appear only when the server enables them, and
		// applyToUI guards its writes to textView_AccountingUnit and textView_StoreName with the
		// same flag.
		if (isOrNotShowAccountingUnitAndStore) {
			layout.setVisibility(View.VISIBLE);
			textView_AccountingUnit = (TextView) ActivityUtil.Find(this,
					R.id.Order_TextView_AccountingUnit);
			Button searchButton = ActivityUtil.FindButton(this,
					R.id.Order_Button_SelectAccountingUnit);
			if (!mEnableSave) {
				searchButton.setVisibility(View.GONE);
			} else {
				searchButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(v.getContext(),
								SelectAccountingUnitActivity.class);
						startActivityForResult(intent,
								RequestCode_SelectAccountingUnit);
					}

				});
			}

		}

	}

	private void InitStore() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.storeUI);
		if (isOrNotShowAccountingUnitAndStore) {
			layout.setVisibility(View.VISIBLE);
			textView_StoreName = (TextView) ActivityUtil.Find(this,
					R.id.Order_TextView_Store);
			Button searchButton = ActivityUtil.FindButton(this,
					R.id.Order_Button_SelectStore);
			if (!mEnableSave) {
				searchButton.setVisibility(View.GONE);
			} else {
				searchButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(v.getContext(),
								SelectStoreActivity.class);
						startActivityForResult(intent, RequestCode_SelectStore);
					}

				});
			}

		}

	}

	private void InitRemark() {
		// There are two remark views: an editable one with a picker button and a read-only one.
		// textViewRemark points at whichever stays visible, and both applyToUI and saveTask use
		// it.
		if (mEnableSave) {
			textViewRemark = (TextView) ActivityUtil.Find(this,
					R.id.Order_EditText_Remark);
			// The typed remark goes into the bill at once, so applyToUI's redraw keeps it.
			textViewRemark.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					mDmo.setString("Remark", s.toString());
				}
			});
			ActivityUtil
					.Find(this, R.id.Order_TextView_Remark).setVisibility(
					View.GONE);
			Button searchRemarkButton = ActivityUtil.FindButton(this,
					R.id.Order_Button_SelectRemark);
			searchRemarkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(v.getContext(),
							SelectRemarkActivity.class);
					startActivityForResult(intent,
							OrderEditActivity.RequestCode_SelectRemark);
				}
			});
		} else {
			textViewRemark = (TextView) ActivityUtil.Find(this,
					R.id.Order_TextView_Remark);
			ActivityUtil
					.Find(this, R.id.Order_EditText_Remark).setVisibility(
					View.GONE);
			ActivityUtil.FindButton(this,
					R.id.Order_Button_SelectRemark).setVisibility(
					View.GONE);
		}
	}

	/**
	 * 初始化明细标体和按钮
	 */
	private void InitListView() {
		textViewDetailCount = (TextView) ActivityUtil.Find(this,
				R.id.Order_TextView_DetailCount);
		listView = (ListView) ActivityUtil.Find(this, R.id.Order_ListView);
		Button selectGoods = (Button) ActivityUtil.Find(this,
				R.id.Order_Button_SelectGoods);
		selectGoods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goods need a buyer and a date first. The buyer ID, accounting unit, displayed
				// date text and the four edit switches are forwarded so the goods screen gets the
				// same context.
				if (mDmo.getLong("Buyer_ID") == null) {
					Toast.makeText(getApplicationContext(), "请先选择购货客户！",
							Toast.LENGTH_LONG).show();
				} else if (mDmo.getDate("Date") == null) {
					Toast.makeText(getApplicationContext(), "请先选择到货时间！",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("Buyer_ID", mDmo.getLong("Buyer_ID"));
					intent.putExtra("AccountingUnit_ID",
							mDmo.getLong("AccountingUnit_ID"));
					// The date is sent as the text shown in button_Date, not as the Date value in
					// mDmo.
					button_Date = (TextView) findViewById(R.id.Order_Button_Date);
					intent.putExtra("Date",
							button_Date.getText());
					intent.putExtra("IsOrNotShowSecond", isOrNotShowSecond);
					intent.putExtra("IsEditSecond", isEditSecond);
					intent.putExtra("IsEditMain", isEditMain);
					intent.putExtra("ShowRemark", showRemark);
					intent.setClass(v.getContext(), SelectGoodsActivity.class);
					startActivityForResult(intent,
							OrderEditActivity.RequestCode_SelectGoods);
				}

			}

		});
		// Read-only bills hide the goods button and get no long-click, scroll or click handlers on
		// the list, so rows cannot be removed or opened.
		if (!mEnableSave) {
			selectGoods.setVisibility(View.GONE);
		} else {
			// 弹出删除菜单
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
											   final int position, long id) {
					new android.app.AlertDialog.Builder(view.getContext())
							.setItems(new String[]{"删除", "取消"},
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											if (which == 0) {
												selectedPosition = -1;
												// Removing the long-pressed position shifts later
												// rows up. The selection is cleared first so the
												// highlight cannot land on a different row.
												List<RpcObject> details = mDmo
														.getManyList("Details");
												details.remove(position);
												applyToUI();
											}
										}
									}).show();
					return true;
				}
			});

			// 记录ListView的滚动位置
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The top row is recorded only once scrolling stops, so the next adapter
					// rebuild in applyToUI returns to it.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						firstVisiblePosition = listView.getFirstVisiblePosition();
					}
				}

			});

			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					System.out.println("run to this");

					if (button_Date.getText() == null
							|| button_Date.getText().length() == 0) {
						Toast.makeText(getApplicationContext(), "请先选择到货时间！",
								Toast.LENGTH_LONG).show();
					}

					// The tapped row is remembered for highlighting, and as Position it is handed
					// to the detail screen, which echoes it back to ReceiveEditDetail.
					selectedPosition = position;
					List<RpcObject> details = mDmo.getManyList("Details");
					RpcObject dmo = details.get(position);
					EditingDetail = dmo;

					Intent intent = new Intent();
					intent.setClass(view.getContext(),
							OrderDetailEditActivity.class);
					intent.putExtra("Position", position);
					intent.putExtra("IsOrNotShowSecond", isOrNotShowSecond);
					intent.putExtra("Buyer_ID", mDmo.getLong("Buyer_ID"));
					intent.putExtra("Date", button_Date.getText());
					intent.putExtra("AccountingUnit_ID",
							mDmo.getLong("AccountingUnit_ID"));
					intent.putExtra("IsEditSecond", isEditSecond);
					intent.putExtra("IsEditMain", isEditMain);
					intent.putExtra("ShowRemark", showRemark);
					HashMap<String, Object> map = new HashMap<String, Object>();
					Iterator<Entry<String, Object>> entries = dmo.entrySet()
							.iterator();
					// Every field of the row except Goods_ConvertMode is copied into a
					// serializable HashMap for the Detail extra.
					while (entries.hasNext()) {
						Map.Entry<String, Object> entry = entries.next();
						if (!entry.getKey().equals("Goods_ConvertMode")) {
							map.put(entry.getKey(), entry.getValue());
						}

					}

					intent.putExtra("Detail", map);
					startActivityForResult(intent,
							OrderEditActivity.RequestCode_EditDetail);
				}
			});
		}
	}

	private void InitButtonDelete() {
		// The prompt makes the delete task ask for confirmation before it calls the server.
		deleteTask.setPrompt("确定要删除吗?");
		final Button buttonDelete = (Button) ActivityUtil.Find(this,
				R.id.Order_Button_Delete);
		if (!mEnableDelete) {
			buttonDelete.setVisibility(View.GONE);
		}
		// The listener is attached even when the button is hidden; hiding it is what keeps it out
		// of reach.
		buttonDelete.setOnClickListener(deleteTask);
	}

	private void InitButtonCheck() {
		final Button buttonCheck = (Button) ActivityUtil.Find(this,
				R.id.Order_Button_Check);
		if (!mEnableCheck) {
			buttonCheck.setVisibility(View.GONE);
		}
		buttonCheck.setOnClickListener(checkTask);
	}

	private void InitButtonUnCheck() {
		final Button buttonUnCheck = (Button) ActivityUtil.Find(this,
				R.id.Order_Button_UnCheck);
		// Uncheck needs both the server permission and BillState 1.
		if (!mEnableUnCheck || !mShowUnCheck) {
			buttonUnCheck.setVisibility(View.GONE);
		}
		buttonUnCheck.setOnClickListener(unCheckTask);
	}

	private void InitButtonSave() {
		final Button buttonSave = (Button) ActivityUtil.Find(this,
				R.id.Order_Button_Save);
		if (!mEnableSave) {
			buttonSave.setVisibility(View.GONE);
		}
		buttonSave.setOnClickListener(saveTask);
	}

	private void InitLoadTQSave() {
		final Button buttonLoad = (Button) ActivityUtil.Find(this,
				R.id.Order_Button_LoadTQ);
		// The two load buttons show only for new bills with SaleXiWangEnable on. They differ only
		// in the type value sent with the request: 0 here and 1 in InitLoadTQSave2.
		if (!enableSaleXiWang || mBillID > 0) {
			buttonLoad.setVisibility(View.GONE);
		}
		buttonLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDmo.getLong("Buyer_ID") == null) {
					Toast.makeText(getApplicationContext(), "请先选择购货客户！",
							Toast.LENGTH_LONG).show();
				} else if (mDmo.getDate("Date") == null) {
					Toast.makeText(getApplicationContext(), "请先选择到货时间！",
							Toast.LENGTH_LONG).show();

				} else {
					// type must be set before execute because the task's call reads it.
					type = 0;
					loadTQTask.execute();
				}
			}
		});
	}

	private void InitLoadTQSave2() {
		final Button buttonLoad = (Button) ActivityUtil.Find(this,
				R.id.Order_Button_LoadTQ2);
		if (!enableSaleXiWang || mBillID > 0) {
			buttonLoad.setVisibility(View.GONE);
		}
		buttonLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDmo.getLong("Buyer_ID") == null) {
					Toast.makeText(getApplicationContext(), "请先选择购货客户！",
							Toast.LENGTH_LONG).show();
				} else if (mDmo.getDate("Date") == null) {
					Toast.makeText(getApplicationContext(), "请先选择到货时间！",
							Toast.LENGTH_LONG).show();
				} else {
					type = 1;
					loadTQTask.execute();
				}
			}
		});
	}

	ViewOnClickTask deleteTask = new ViewOnClickTask(this, "删除中...") {
		@Override
		public Object call() throws Exception {
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/Delete";
			RpcFacade.rpcCall(method, mBillID);
			return null;
		}

		@Override
		protected void successUI() {
			// After deleting, the screen closes through ActivityUtil.Finish with an empty intent.
			DialogUtil.Alert(
					OrderEditActivity.this,
					"删除成功");
			Intent intent = new Intent();
			ActivityUtil.Finish(OrderEditActivity.this, intent);
		}

	};

	ViewOnClickTask checkTask = new ViewOnClickTask(this, "审核中...") {

		@Override
		public Object call() throws Exception {
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/Check";
			RpcFacade.rpcCall(method, mBillID);
			return null;
		}

		@Override
		protected void successUI() {
			DialogUtil.AutoHiddenAlert(OrderEditActivity.this,
					"审核成功");
			// Instead of refreshing in place, this finishes and reopens the activity with the same
			// ID, so BillState and the button flags are reloaded.
			finish();
			Intent intent = new Intent();
			intent.putExtra("ID", mBillID);
			intent.setClass(OrderEditActivity.this,
					OrderEditActivity.class);
			startActivityForResult(intent, RequestCode_Open);

		}

	};

	ViewOnClickTask unCheckTask = new ViewOnClickTask(this, "撤销中...") {

		@Override
		public Object call() throws Exception {
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/UnCheck";
			RpcFacade.rpcCall(method, mBillID);
			return null;
		}

		@Override
		protected void successUI() {
			DialogUtil.AutoHiddenAlert(
					OrderEditActivity.this, "撤销成功");
			finish();
			Intent intent = new Intent();
			intent.putExtra("ID", mBillID);
			intent.setClass(OrderEditActivity.this,
					OrderEditActivity.class);
			startActivityForResult(intent, RequestCode_Open);

		}

	};

	ViewOnClickTask saveTask = new ViewOnClickTask(this, "保存中...") {

		@Override
		public Object call() throws Exception {
			// The remark view is copied into the bill once more before sending; the read-only
			// view has no watcher that keeps it there.
			mDmo.setString("Remark", textViewRemark.getText().toString());
			// An existing bill is updated. A new one is inserted and the returned ID becomes
			// mBillID, so successUI reopens it as a stored bill.
			if (mBillID > 0) {
				String method = "/Sale/Sale/Rpcs/MobileOrderRpc/Update";
				RpcFacade.rpcCall(method, mDmo);
			} else {
				String method = "/Sale/Sale/Rpcs/MobileOrderRpc/Insert";
				mBillID = (Long) RpcFacade.rpcCall(method, mDmo);
			}
			return null;
		}

		@Override
		protected void successUI() {
			DialogUtil.AutoHiddenAlert(
					OrderEditActivity.this, "保存成功");
			finish();
			Intent intent = new Intent();
			intent.putExtra("ID", mBillID);
			intent.setClass(OrderEditActivity.this,
					OrderEditActivity.class);
			startActivityForResult(intent, RequestCode_Open);
		}

	};

	/**
	 * Selects which variant GetLastOrderInfo returns; the load button sets it just before
	 * loadTQTask runs.
	 */
	int type = 0;
	ViewOnClickTask loadTQTask = new ViewOnClickTask(this, "加载中...") {

		@Override
		public Object call() throws Exception {
			String method = "/Sale/SaleXiWang/Rpcs/OrderRpc/GetLastOrderInfo";
			ManyList detailsPost = mDmo.getManyList("Details");
			// The server receives the buyer, date, type and current details, and its answer
			// replaces the whole detail list.
			mDetails = (List<RpcObject>) RpcFacade.rpcCall(method,
					mDmo.getLong("Buyer_ID"), mDmo.getDate("Date"), type,
					detailsPost);
			return null;
		}

		@Override
		protected void successUI() {
			List<RpcObject> details = mDmo.getManyList("Details");
			// The Details list object is kept and refilled rather than replaced, so the change
			// happens in place on the bill.
			details.clear();
			for (RpcObject item : mDetails) {
				details.add(item);
			}
			applyToUI();

		}

	};

	/**
	 * Redraws every bound view from mDmo and is called after each change. A null bill shows an
	 * alert and closes the screen.
	 */
	private void applyToUI() {
		if (mDmo != null) {
			if (mBillID > 0) {
				// Existing bills show the ID and BillState in the title.
				setTitle(String.format("%s-订单No.%s(%s)",
						getString(R.string.app_name), mBillID,
						mDmo.getNamedValue("BillState")));
			}

			textView_BuyerName.setText(mDmo.getString("Buyer_Name"));
			button_Date.setText(DateTimeUtil.FormatDate(mDmo
					.getDate("Date")));
			textViewRemark.setText(mDmo.getString("Remark"));
			if (isOrNotShowBalance) {
				SetBalance();
			}
			if (isOrNotShowAccountingUnitAndStore) {
				textView_AccountingUnit.setText(mDmo
						.getString("AccountingUnit_Name"));
				textView_StoreName.setText(mDmo.getString("Store_Name"));
			}
			List<RpcObject> details = mDmo.getManyList("Details");
			// The total is the sum of Price times Number, with missing values counted as zero. For
			// rows 3 × 2.50 and 1 × null the label reads 2￥7.50.
			BigDecimal sum = BigDecimal.ZERO;
			for (int i = 0; i < details.size(); i++) {
				RpcObject item = details.get(i);
				BigDecimal price = item.getMoney("Price");
				price = (price == null) ? BigDecimal.ZERO : price;
				BigDecimal number = item.getMoney("Number");
				number = (number == null) ? BigDecimal.ZERO : number;
				sum = sum.add(price.multiply(number));
			}
			textViewDetailCount.setText(String.format("%s￥%.2f",
					details.size(), sum));
			// Each call builds a new adapter over the live Details list, maps six row fields to
			// item views and highlights selectedPosition.
			SelectSimpleAdapter adapter = new SelectSimpleAdapter(OrderEditActivity.this,
					details, R.layout.order_edit_detail_list_item,
					new String[]{"Goods_Name", "Number", "SecondNumber",
							"Price", "BatchNo_Name", "LastInfo"}, new int[]{
					R.id.Goods_Name, R.id.Number, R.id.SecondNumber,
					R.id.Price, R.id.BatchNo, R.id.TQNumber});
			adapter.setSelect(selectedPosition);
			listView.setAdapter(adapter);

			// -1 jumps to the last row, and a position past the end is clamped to the last index;
			// for example, 9 with 4 rows becomes 3.
			if (firstVisiblePosition == -1) {
				firstVisiblePosition = details.size() - 1;
			} else {
				if (firstVisiblePosition > details.size() - 1) {
					firstVisiblePosition = details.size() - 1;
				}
			}
			listView.setSelection(firstVisiblePosition);
		} else {
			DialogUtil.Alert(OrderEditActivity.this, "当前可编辑的对象为空");
			finish();
		}
	}

	private void ReceiveEditDetail(Intent intent) {
		// Position echoes what onItemClick sent, so Details must not have been reordered or
		// shortened in the meantime.
		int position = intent.getIntExtra("Position", -1);


		List<RpcObject> details = mDmo.getManyList("Details");
		RpcObject dmo = details.get(position);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) intent
				.getSerializableExtra("Detail");
		dmo.setMoney("Number", (BigDecimal) map.get("Number"));
		dmo.setMoney("SecondNumber", (BigDecimal) map.get("SecondNumber"));
		dmo.setMoney("Price", (BigDecimal) map.get("Price"));
		dmo.setMoney("PolicyPrice", (BigDecimal) map.get("PolicyPrice"));
		dmo.setString("Remark", (String) map.get("Remark"));
		// The batch is replaced only when one came back; a null BatchNo_ID keeps the row's
		// previous batch.
		if (map.get("BatchNo_ID") != null) {
			dmo.setLong("BatchNo_ID", (Long) map.get("BatchNo_ID"));
			dmo.setString("BatchNo_Name", (String) map.get("BatchNo_Name"));
		}
		applyToUI();
	}

	@SuppressWarnings("unchecked")
	private void ReceiveSelectGoodsResult(Intent intent) {
		// getBottom is a pixel coordinate. When it exceeds the last row index, applyToUI clamps
		// it, so the list lands on the last row; for example, 900 with 6 rows gives 5.
		firstVisiblePosition = listView.getBottom();
		// Result is an array of HashMaps, one per chosen goods item, and each becomes a new
		// MobileOrder_Detail row appended in order.
		Object[] result = (Object[]) intent.getSerializableExtra("Result");
		List<RpcObject> details = mDmo
				.getManyList("Details");
		for (Object itemObj : result) {
			HashMap<String, Object> item = (HashMap<String, Object>) itemObj;

			try {

				RpcObject detail = RpcObject
						.create("/Sale/Sale/BO/MobileOrder_Detail");
				detail.setLong("Goods_ID", (Long) item.get("ID"));
				detail.setString("Goods_Name", (String) item.get("Name"));
				detail.setString("Goods_Code", (String) item.get("Code"));
				detail.setString("Goods_Spell", (String) item.get("Spell"));
				detail.setMoney("Number", (BigDecimal) item.get("Number"));
				detail.setMoney("SecondNumber",
						(BigDecimal) item.get("SecondNumber"));
				detail.setMoney("Price", (BigDecimal) item.get("Price"));
				detail.setMoney("Goods_SecondaryUnit1RelativeRatio",
						(BigDecimal) item.get("Goods_SecondaryUnit1RelativeRatio"));
				detail.setMoney("Goods_SecondaryUnit1Ratio",
						(BigDecimal) item.get("Goods_SecondaryUnit1Ratio"));
				detail.setMoney("LeftRatio", (BigDecimal) item.get("LeftRatio"));
				detail.setMoney("RightRatio",
						(BigDecimal) item.get("RightRatio"));
				detail.setLong("BatchNo_ID", (Long) item.get("BatchNo_ID"));
				detail.setString("BatchNo_Name",
						(String) item.get("BatchNo_Name"));
				// Reads the remark under the key Remark, where the goods dialog stores it.
				detail.setString("Remark", (String) item.get("Remark"));
				// A row without a batch inherits the last row's batch. Because each new row is
				// appended first, if the last row has batch 7 and two batchless items are added,
				// both end up with batch 7.
				if (details.size() > 0) {
					if (detail.getLong("BatchNo_ID") == null) {
						RpcObject lastDetail = details.get(details.size() - 1);
						detail.setLong("BatchNo_ID",
								lastDetail.getLong("BatchNo_ID"));
						detail.setString("BatchNo_Name",
								lastDetail.getString("BatchNo_Name"));
					}

				}
				detail.setMoney("PolicyPrice",
						(BigDecimal) item.get("PolicyPrice"));
				details.add(detail);

			} catch (JsonRpcException e) {
				e.printStackTrace();
			}
		}
		applyToUI();
	}

	/**
	 * Fills ratio fields on the detail from a server lookup by customer and goods; a null answer
	 * leaves the detail untouched.
	 */
	private void GetLeftAndRightRatio(Long customerID, Long goodsID,
									  RpcObject detail) {
		{
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/GetLeftAndRightRatio";
			RpcObject rpcObject = (RpcObject) RpcFacade.rpcCall(method,
					customerID, goodsID);
			if (rpcObject != null) {
				detail.setMoney("Goods_SecondaryUnit1Ratio",
						rpcObject.getMoney("Goods_SecondaryUnit1Ratio"));
				detail.setMoney("Goods_SecondaryUnit1RelativeRatio",
						rpcObject
								.getMoney("Goods_SecondaryUnit1RelativeRatio"));
				detail.setMoney("LeftRatio",
						rpcObject.getMoney("LeftRatio"));
				detail.setMoney("LeftRatio",
						rpcObject.getMoney("LeftRatio"));

			}

		}
	}

	private void ReceiveSelectBuyerResult(Intent intent) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) intent
				.getSerializableExtra("Result");
		mDmo.setString("Buyer_Name", (String) map.get("Name"));
		mDmo.setLong("Buyer_ID", (Long) map.get("ID"));
		applyToUI();

	}

	/**
	 * Queries the buyer's balance on every redraw; a null answer shows empty text.
	 */
	private void SetBalance() {
		{
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/GetBlance";
			BigDecimal buyerBalance = (BigDecimal) RpcFacade.rpcCall(method,
					mDmo.getLong("Buyer_ID"));
			if (buyerBalance != null) {
				textView_Balance.setText(buyerBalance.toString());
			} else {
				textView_Balance.setText("");
			}
		}

	}

	/**
	 * Stores the picked remark on the bill; applyToUI then copies it into whichever remark view is
	 * active.
	 */
	private void ReceiveSelectRemarkResult(Intent intent) {
		String remark = (String) intent.getSerializableExtra("Result");
		mDmo.setString("Remark", remark);
		applyToUI();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Option_FindDetail, 0, "查找明细");
		menu.add(0, Option_ClearDetail, 1, "清空明细");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Option_FindDetail:
				DialogUtil.Prompt(this, "存货明细查找", "支持名称编码拼音首字母",
						"", InputType.TYPE_CLASS_TEXT,
						new OnPromptListener() {

							@Override
							public void OnPromptValues(HashMap<String, Object> map) {

							}

							@Override
							public void OnPrompt(String prompt) {
								// The key is kept in a field because the search task reads it in
								// call.
								detailSearchKey = prompt;
								searchDetailTask.execute();

							}
						});
				break;
			case Option_ClearDetail:
				DialogUtil.Confirm(this, "确定要清空明细吗?", "是", "否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clearing resets the highlight before redrawing with an empty
								// list.
								selectedPosition = -1;
								List<RpcObject> details = mDmo
										.getManyList("Details");
								details.clear();
								applyToUI();
							}
						});
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	String detailSearchKey;

	CallableTask searchDetailTask = new CallableTask(this, "") {
		private int searchResult;

		@Override
		public Object call() throws Exception {
			// Ends with the first matching row index or -1; the scan stops at the first hit.
			searchResult = -1;
			List<RpcObject> billDetails = mDmo.getManyList("Details");
			for (int i = 0; i < billDetails.size(); i++) {
				RpcObject item = billDetails.get(i);
				if (MatchDetail(item, detailSearchKey)) {
					searchResult = i;
					break;
				}
			}
			Log.d("OrderEdit",
					String.format("订单明细搜索结果:%s", searchResult));
			return null;
		}

		// Checks spell, code and name in that order with String.contains, which matches substrings
		// and is case-sensitive: the key ab finds code xab1 but not XAB1.
		private boolean MatchDetail(RpcObject detail, String searchKey) {
			{// 匹配拼音
				String field = StringUtil.ToString(detail.getString("Goods_Spell"));
				if (field.contains(searchKey)) {
					return true;
				}
			}
			{// 匹配编号
				String field = StringUtil.ToString(detail.getString("Goods_Code"));
				if (field.contains(searchKey)) {
					return true;
				}
			}
			{// 匹配名称
				String field = StringUtil.ToString(detail.getString("Goods_Name"));
				if (field.contains(searchKey)) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void successUI() {
			// A hit both highlights and scrolls to the row, since applyToUI applies both fields.
			if (searchResult >= 0) {
				selectedPosition = searchResult;
				firstVisiblePosition = searchResult;
				applyToUI();
			} else {
				DialogUtil
						.AutoHiddenAlert(OrderEditActivity.this,"没有查找到匹配的明细");
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key super is not called, so the screen closes only when the confirm
		// dialog's positive choice calls finish; other keys get the default handling.
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				DialogUtil.Confirm(OrderEditActivity.this,
						"您按了返回按钮,是否返回?", "是", "否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

}
