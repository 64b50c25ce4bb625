/*
 * Lets a logged-in user view and edit a returns profile holding a default department, store,
 * return type, accounting unit and handle type. On start, loadTask fetches the profile for the
 * configured username, or creates a blank one. Its successUI then fills each spinner from a server
 * lookup and preselects the stored value. Save copies the spinner choices back into the same
 * profile object and sends it to the server with the handle type as a separate argument. The
 * activity closes on success.
 */
package BWP.MobileSale.Return;

import BWP.MobileSale.Config.LoginUserConfig;
import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.ConfigUtil;
import BWP.MobileSale.Util.DialogUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class ReturnSetUserProfileActivity extends LoginedActivity {

	/**
	 * Profile record shared by loadTask, the init methods and saveTask; only loadTask assigns it
	 * and saveTask edits it in place.
	 */
	private RpcObject mDmo;
	private LoginUserConfig config = new LoginUserConfig(this);
	Spinner spDept, spStore, spReturnType, spAccountUnit,spHandleType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.return_setuserprofile);

		loadTask.execute();
	}

	CallableTask loadTask = new CallableTask(this, "读取中...") {

		@Override
		public Object call() throws Exception {
			// The username must be filled in before it is sent as the RPC argument on the next
			// line.
			ConfigUtil.Fill(config);
			mDmo = (RpcObject) RpcFacade.rpcCall(
					"/Sale/Returns/Rpcs/MobileReturnRpc/LoadUserProfile",
					config.Username);
			// A missing profile becomes a blank UserProfile object, so the init methods and
			// saveTask always have an object to read and write.
			if (mDmo == null) {
				mDmo = RpcObject.create("/Sale/Returns/BO/UserProfile");
				
			}
			
			System.out.println(mDmo);
			return null;
		}

		@Override
		protected void successUI() {

			try {
				// Each lookup here is its own RPC call; a JsonRpcException from any of them stops
				// the remaining setup, leaving later spinners and both buttons unbound.
				initControls();
			} catch (JsonRpcException e) {
				DialogUtil.Alert(ReturnSetUserProfileActivity.this,
						e.getDetailMessage());
				e.printStackTrace();
			}

		}
	};

	/**
	 * The buttons are wired last, so Save cannot run before all five spinners exist.
	 */
	private void initControls() throws JsonRpcException {
		initDept();

		initStore();

		initReturnType();

		initAccountUnit();
		
		initHandleType();

		initButton();
	}

	private void initButton() {
		Button btnReturn = (Button) findViewById(R.id.Return_SetUser_Ruturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnSave = (Button) findViewById(R.id.Return_SetUser_Save);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveTask.execute();
			}
		});
	}

	/**
	 * Four spinner names are written into the profile fields; the handle type text is not stored
	 * in the profile but passed as a separate RPC argument.
	 */
	CallableTask saveTask = new CallableTask(this, "保存中...") {

		@Override
		public Object call() throws Exception {
			mDmo.setString("ReturnsRecord_Dept_Name",
					(String) spDept.getSelectedItem());
			mDmo.setString("ReturnsRecord_AccountingUnit_Name",
					(String) spAccountUnit.getSelectedItem());
			mDmo.setString("ReturnsRecord_Store_Name",
					(String) spStore.getSelectedItem());
			mDmo.setString("ReturnsRecord_ReturnsType_Name",
					(String) spReturnType.getSelectedItem());

			RpcFacade.rpcCall(
					"/Sale/Returns/Rpcs/MobileReturnRpc/UpdateUserProfile",
					config.Username, mDmo,
					(String) spHandleType.getSelectedItem());

			return null;
		}

		@Override
		protected void successUI() {

			DialogUtil.AutoHiddenAlert(ReturnSetUserProfileActivity.this,
					"保存成功");

			// The screen closes only after a successful save; a failed save leaves it open.
			ReturnSetUserProfileActivity.this.finish();
		}
	};

	/**
	 * Builds the choices as a leading blank entry followed by each row's Name, then selects the
	 * stored name by its list position. For example, rows A and B with a stored name of B give the
	 * list ["", A, B] and select index 2.
	 */
	private void initDept() throws JsonRpcException {

		spDept = (Spinner) findViewById(R.id.return_setuser_setdept);

		List<String> list = new ArrayList<String>();
		list.add("");

		DFDataTable table = (DFDataTable) RpcFacade
				.rpcCall("/Sale/Sale/Rpcs/MobileLoadRpc/LoadDept");
		List<RpcObject> rows = table.getRows();

		for (RpcObject rpcObject : rows) {
			String name = rpcObject.getString("Name");
			list.add(name);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		spDept.setAdapter(adapter);
		spDept.setSelection(list.indexOf(mDmo.getString("ReturnsRecord_Dept_Name")));
	}

	/**
	 * Same pattern as initDept, using the store lookup and the stored store name.
	 */
	private void initStore() throws JsonRpcException {
		spStore = (Spinner) findViewById(R.id.return_setuser_setstore);

		List<String> list = new ArrayList<String>();
		list.add("");

		DFDataTable table = (DFDataTable) RpcFacade
				.rpcCall("/Sale/Sale/Rpcs/MobileLoadRpc/LoadStore");
		List<RpcObject> rows = table.getRows();

		for (RpcObject rpcObject : rows) {
			String name = rpcObject.getString("Name");
			list.add(name);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		spStore.setAdapter(adapter);
		spStore.setSelection(list.indexOf(mDmo.getString("ReturnsRecord_Store_Name")));
	}

	/**
	 * Same pattern as initDept, using the return-type lookup and the stored return type name.
	 */
	private void initReturnType() throws JsonRpcException {
		spReturnType = (Spinner) findViewById(R.id.return_setuser_setreturntype);

		List<String> list = new ArrayList<String>();
		list.add("");

		DFDataTable table = (DFDataTable) RpcFacade
				.rpcCall("/Sale/Returns/Rpcs/MobileReturnRpc/LoadReturnsType");
		List<RpcObject> rows = table.getRows();

		for (RpcObject rpcObject : rows) {
			String name = rpcObject.getString("Name");
			list.add(name);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		spReturnType.setAdapter(adapter);
		spReturnType.setSelection(list.indexOf(mDmo.getString("ReturnsRecord_ReturnsType_Name")));
	}

	/**
	 * Same pattern as initDept, using the accounting-unit lookup and the stored accounting unit
	 * name.
	 */
	private void initAccountUnit() throws JsonRpcException {
		spAccountUnit = (Spinner) findViewById(R.id.return_setuser_setaccountunit);

		List<String> list = new ArrayList<String>();
		list.add("");

		DFDataTable table = (DFDataTable) RpcFacade
				.rpcCall("/Sale/Sale/Rpcs/MobileLoadRpc/LoadAccountingUnit");
		List<RpcObject> rows = table.getRows();

		for (RpcObject rpcObject : rows) {
			String name = rpcObject.getString("Name");
			list.add(name);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		spAccountUnit.setAdapter(adapter);
		spAccountUnit.setSelection(list.indexOf(mDmo.getString("ReturnsRecord_AccountingUnit_Name")));
	}
	
	/**
	 * The handle-type choices are fixed in code rather than loaded from the server.
	 */
	private void initHandleType() {
		spHandleType= (Spinner) findViewById(R.id.return_setuser_sethandletype);
		
		List<String> list = new ArrayList<String>();
		list.add("");
		list.add("退货拉回");
		list.add("丢弃或销毁");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		
		spHandleType.setAdapter(adapter);
		// Manner 0 and 1 map to the two options after the empty entry
		if (mDmo.getNamedValue("ReturnsRecord_ReturnsManner")!=null) {
			// Any other manner value, or a missing one, leaves the spinner at its default first
			// entry.
			if (mDmo.getNamedValue("ReturnsRecord_ReturnsManner").getValue() == 0) {
				spHandleType.setSelection(1);
			} else if (mDmo.getNamedValue("ReturnsRecord_ReturnsManner").getValue() == 1) {
				spHandleType.setSelection(2);
			}
		}
	}

}
