/*
 * Edits a single breeding log record over JSON-RPC. onCreate first fills four lookup spinners on
 * the calling thread, each from its own RPC. It then runs initBillTask, which either loads the log
 * whose ID came in the intent extra "ID" or creates an empty business object, keeps it in mDmo and
 * pushes it to the widgets through applyToUI. Saving copies widget values back into mDmo through
 * getFromUi and runs saveTask, which updates or inserts depending on whether mBillID is positive.
 * After a save or a New click the activity finishes and reopens itself with the current or zero
 * ID, so each screen instance works on one record.
 */
package BWP.MobileSale.BreedLog;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.StringUtil;
import BWP.MobileSale.Util.ViewOnClickTask;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class BreedLogEditActivity extends LoginedActivity {

	Button btnSave, btnNew;
	Spinner spinnerFactory, spinnerCage, spinnerBatch, spinnerAccount;
	EditText txtDeadGong, txtDeadMu, txtTaoTaiGong, txtTaoTaiMu, txtEatTime, txtDrinkWater;
	TextView tvDate;
	/**
	 * 0 means the record is new and positive means it exists on the server; saveTask replaces 0
	 * with the ID returned by Insert.
	 */
	Long mBillID;
	/**
	 * Each map turns a spinner's display name back into its ID. Names are the keys, so two rows
	 * with the same name both appear in the list but share the ID of the later row.
	 */
	Dictionary<String, Long> tableFactory;
	Dictionary<String, Long> tableCage;
	Dictionary<String, Long> tableBatch;
	Dictionary<String, Long> tableAccount;
	/**
	 * Index 0 of every list is an empty-string placeholder with no map entry, so a blank selection
	 * looks up null.
	 */
	List<String> listFactory, listCage, listBatch, listAccount;
	/**
	 * Becomes true only when the loaded record's BillState is 0.
	 */
	private boolean mEnableSave = true;
	/**
	 * The record being edited. getFromUi writes into it and applyToUI reads from it, so
	 * initBillTask must assign it before either runs.
	 */
	private RpcObject mDmo;

	/**
	 * Request code for opening this editor; BreedLogListActivity reruns its search when a result
	 * with this code comes back.
	 */
	static final int RequestCode_Open = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.breedlog_edit);

		try {
			// The spinners are populated before initBillTask runs so that applyToUI can find the
			// record's names in the lists. An RPC failure leaves the later spinners unset, so the
			// screen tells the user and closes, and initBillTask leaves a closing screen alone.
			initSpinners();
		} catch (JsonRpcException e) {
			e.printStackTrace();
			DialogUtil.AlertAndFinish(this, e.getMessage());
		}

		btnNew = (Button) findViewById(R.id.breedlog_edit_btnnew);
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Restarting with ID 0 opens a blank record. Calling finish first removes this
				// screen from the back stack.
				mBillID = 0L;
				finish();
				Intent intent = new Intent();
				intent.putExtra("ID", mBillID);
				intent.setClass(BreedLogEditActivity.this, BreedLogEditActivity.class);
				startActivity(intent);
			}
		});

		btnSave = (Button) findViewById(R.id.breedlog_edit_btnsave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// getFromUi throws NumberFormatException for non-numeric count or water text.
					// That exception is caught below, so the save task never starts.
					getFromUi();
					saveTask.execute();
				} catch (Exception e) {
					DialogUtil.Alert(BreedLogEditActivity.this, e.getMessage());
				}
			}
		});

		txtDeadGong = (EditText) findViewById(R.id.breedlog_edit_deadgong);
		txtDeadMu = (EditText) findViewById(R.id.breedlog_edit_deadmu);
		txtTaoTaiGong = (EditText) findViewById(R.id.breedlog_edit_taotaigong);
		txtTaoTaiMu = (EditText) findViewById(R.id.breedlog_edit_taotaimu);
		txtEatTime = (EditText) findViewById(R.id.breedlog_edit_eattime);
		txtDrinkWater = (EditText) findViewById(R.id.breedlog_edit_drinkwater);
		tvDate = (TextView) findViewById(R.id.breedlog_edit_date);
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener dateDialogListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {
						Calendar calendar = Calendar.getInstance();
						// DatePicker months are zero-based, the same as Calendar, so they pass
						// straight through; March arrives as 2.
						calendar.set(year, month, day);
						Date date = DateTimeUtil.RemoveTime(calendar.getTime());
						tvDate.setText(DateTimeUtil.FormatDate(date));
					}
				};

				String dateString = tvDate.getText().toString();
				// Seeds the dialog with the date currently shown, so reopening it starts from the
				// last choice.
				Calendar calendar = DateTimeUtil.SafeParseCalendar(dateString);
				new DatePickerDialog(BreedLogEditActivity.this, dateDialogListener, //
						calendar.get(Calendar.YEAR), //
						calendar.get(Calendar.MONTH), //
						calendar.get(Calendar.DAY_OF_MONTH) //
				).show();
			}
		});

		// A missing extra gives 0, which selects the new-record path here and in both tasks.
		mBillID = getIntent().getLongExtra("ID", 0);
		if (mBillID == 0) {
			Calendar c = Calendar.getInstance();
			tvDate.setText(DateTimeUtil.FormatDate(c.getTime()));
		}

		// 初始化
		initBillTask.execute();
	}

	/**
	 * Runs four RPCs, one per lookup, and builds each spinner the same way: a blank first item,
	 * then every row's Name in server order, with each Name mapped to its ID.
	 */
	private void initSpinners() throws JsonRpcException {
		// 核算单位
		spinnerAccount = (Spinner) findViewById(R.id.breedlog_edit_account);
		tableAccount = new Hashtable<String, Long>();
		listAccount = new ArrayList<String>();
		listAccount.add("");
		String method = "/Hatch/BreedingPoultry/Rpcs/MobileBreedLogRpc/LoadAccountintUnit";
		DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method);
		List<RpcObject> rows = table.getRows();
		for (Iterator<RpcObject> iterator = rows.iterator(); iterator.hasNext();) {
			RpcObject rpcObject = iterator.next();
			String name = rpcObject.getString("Name");
			Long id = rpcObject.getLong("ID");
			listAccount.add(name);
			tableAccount.put(name, id);
		}
		ArrayAdapter<String> adapterAccount = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				listAccount);
		spinnerAccount.setAdapter(adapterAccount);

		// 孵化场
		spinnerFactory = (Spinner) findViewById(R.id.breedlog_edit_factory);
		tableFactory = new Hashtable<String, Long>();
		listFactory = new ArrayList<String>();
		listFactory.add("");
		method = "/Hatch/BreedingPoultry/Rpcs/MobileBreedLogRpc/LoadBreedFactory";
		table = (DFDataTable) RpcFacade.rpcCall(method);
		rows = table.getRows();
		for (Iterator<RpcObject> iterator = rows.iterator(); iterator.hasNext();) {
			RpcObject rpcObject = iterator.next();
			String name = rpcObject.getString("Name");
			Long id = rpcObject.getLong("ID");
			listFactory.add(name);
			tableFactory.put(name, id);
		}
		ArrayAdapter<String> adapterFactory = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				listFactory);
		spinnerFactory.setAdapter(adapterFactory);

		// 批次
		spinnerBatch = (Spinner) findViewById(R.id.breedlog_edit_batch);
		tableBatch = new Hashtable<String, Long>();
		listBatch = new ArrayList<String>();
		listBatch.add("");
		method = "/Hatch/BreedingPoultry/Rpcs/MobileBreedLogRpc/LoadBatch";
		table = (DFDataTable) RpcFacade.rpcCall(method);
		rows = table.getRows();
		for (Iterator<RpcObject> iterator = rows.iterator(); iterator.hasNext();) {
			RpcObject rpcObject = iterator.next();
			String name = rpcObject.getString("Name");
			Long id = rpcObject.getLong("ID");
			listBatch.add(name);
			tableBatch.put(name, id);
		}
		ArrayAdapter<String> adapterBatch = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				listBatch);
		spinnerBatch.setAdapter(adapterBatch);

		// 种鸡笼
		spinnerCage = (Spinner) findViewById(R.id.breedlog_edit_cage);
		tableCage = new Hashtable<String, Long>();
		listCage = new ArrayList<String>();
		listCage.add("");
		method = "/Hatch/BreedingPoultry/Rpcs/MobileBreedLogRpc/LoadBreederCage";
		table = (DFDataTable) RpcFacade.rpcCall(method);
		rows = table.getRows();
		for (Iterator<RpcObject> iterator = rows.iterator(); iterator.hasNext();) {
			RpcObject rpcObject = iterator.next();
			String name = rpcObject.getString("Name");
			Long id = rpcObject.getLong("ID");
			listCage.add(name);
			tableCage.put(name, id);
		}
		ArrayAdapter<String> adapterCage = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				listCage);
		spinnerCage.setAdapter(adapterCage);
	}

	CallableTask initBillTask = new CallableTask(this, "读取单据中...") {

		@Override
		public Object call() throws Exception {
			// A positive ID fetches the stored log; otherwise a fresh object of the log type is
			// created.
			if (mBillID > 0) {
				String method = "/Hatch/BreedingPoultry/Rpcs/MobileBreedLogRpc/LoadMobileBreedLog";
				mDmo = (RpcObject) RpcFacade.rpcCall(method, mBillID);
			} else {
				// 实例化
				mDmo = RpcObject.create("/Hatch/BreedingPoultry/BO/MobileBreedLog");
			}
			return null;
		}

		@Override
		protected void successUI() {
			// Runs only after call() succeeds; applyToUI then fills the widgets from mDmo, and Save
			// is offered only while the log is unchecked.
			mEnableSave = (mDmo.getNamedValue("BillState").getValue() == 0);
			btnSave.setVisibility(mEnableSave ? View.VISIBLE : View.GONE);
			BreedLogEditActivity.this.applyToUI();
		}
	};

	ViewOnClickTask saveTask = new ViewOnClickTask(this, "保存中...") {

		@Override
		public Object call() throws Exception {
			// Uses the same mBillID test as loading. A positive ID updates the existing record; 0
			// inserts and stores the new ID, so the reopened screen loads what was saved.
			if (mBillID > 0) {
				String method = "/Hatch/BreedingPoultry/Rpcs/MobileBreedLogRpc/Update";
				RpcFacade.rpcCall(method, mDmo);
			} else {
				String method = "/Hatch/BreedingPoultry/Rpcs/MobileBreedLogRpc/Insert";
				mBillID = (Long) RpcFacade.rpcCall(method, mDmo);
			}
			return null;
		}

		@Override
		protected void successUI() {
			DialogUtil.AutoHiddenAlert(BreedLogEditActivity.this, "保存成功");
			// Reopening with the saved ID reloads the record from the server instead of keeping
			// the local copy.
			finish();
			Intent intent = new Intent();
			intent.putExtra("ID", mBillID);
			intent.setClass(BreedLogEditActivity.this, BreedLogEditActivity.class);
			startActivityIfNeeded(intent, RequestCode_Open);
		}
	};

	private void getFromUi() {

		// A blank spinner selection maps to null, since the placeholder has no entry in the table.
		mDmo.setLong("AccountingUnit_ID", tableAccount.get(spinnerAccount.getSelectedItem()));

		mDmo.setLong("BreedFactory_ID", tableFactory.get(spinnerFactory.getSelectedItem()));

		mDmo.setLong("Batch_ID", tableBatch.get(spinnerBatch.getSelectedItem()));

		mDmo.setLong("BreederCage_ID", tableCage.get(spinnerCage.getSelectedItem()));

		// Empty count fields are skipped, leaving whatever value mDmo already held.
		setIntValue("DeadGong", txtDeadGong);

		setIntValue("DeadMu", txtDeadMu);

		setIntValue("TaoTaiGong", txtTaoTaiGong);

		setIntValue("TaoTaiMu", txtTaoTaiMu);

		mDmo.setString("EatSiLiaoDate", txtEatTime.getText().toString());

		// An empty water field is stored as zero, unlike the counts.
		mDmo.setDecimal("DrinkWater", getDecimalValue(txtDrinkWater));

		try {
			mDmo.setDate("Date", DateTimeUtil.ParseDate(tvDate.getText().toString()));
		} catch (ParseException e) {
			DialogUtil.Alert(BreedLogEditActivity.this, "请选择日期");
		}
	}

	void setIntValue(String fieldName, EditText txt) {
		// Text such as "12" is stored as 12. Non-numeric text throws NumberFormatException to the
		// caller.
		if (!StringUtil.IsNullOrEmpty(txt.getText().toString())) {
			mDmo.setInt(fieldName, Integer.parseInt(txt.getText().toString()));
		}
	}

	private BigDecimal getDecimalValue(EditText txt) {
		// "2.50" becomes 2.50 with its scale kept. Non-numeric text throws NumberFormatException.
		return StringUtil.IsNullOrEmpty(txt.getText().toString()) ? BigDecimal.ZERO
				: new BigDecimal(txt.getText().toString());
	}

	private void applyToUI() {
		// A null record closes the screen after the alert.
		if (mDmo == null) {
			DialogUtil.Alert(this, "当前可编辑的对象为空");
			finish();
		} else if (mBillID > 0) {
			// The ID is concatenated into the format string, leaving two %s slots: the app name
			// and the BillState value. For ID 15 and state 0 this gives App-养殖日志单No.15(0).
			setTitle(String.format("%s-养殖日志单No." + mBillID + "(%s)", //
					getString(R.string.app_name), //
					mDmo.getNamedValue("BillState") //
			));

			// Selection is matched by name, and indexOf returns -1 when the name is absent from
			// the loaded list.
			this.spinnerAccount.setSelection(listAccount.indexOf(mDmo.getString("AccountingUnit_Name")));
			this.spinnerFactory.setSelection(listFactory.indexOf(mDmo.getString("BreedFactory_Name")));
			this.spinnerBatch.setSelection(listBatch.indexOf(mDmo.getString("Batch_Name")));
			this.spinnerCage.setSelection(listCage.indexOf(mDmo.getString("BreederCage_Name")));
			getIntValue("DeadGong", txtDeadGong);
			getIntValue("DeadMu", txtDeadMu);
			getIntValue("TaoTaiGong", txtTaoTaiGong);
			getIntValue("TaoTaiMu", txtTaoTaiMu);
			this.txtEatTime.setText(mDmo.getString("EatSiLiaoDate"));
			if (mDmo.getDecimal("DrinkWater") != null) {
				this.txtDrinkWater.setText(mDmo.getDecimal("DrinkWater").toString());
			}
			tvDate.setText(DateTimeUtil.FormatDate(mDmo.getDate("Date")));
		}
	}

	/**
	 * Leaves the field's text untouched when the stored value is null.
	 */
	void getIntValue(String fieldName, EditText txt) {
		if (mDmo.getInt(fieldName) != null) {
			txt.setText(mDmo.getInt(fieldName).toString());
		}
	}

}
