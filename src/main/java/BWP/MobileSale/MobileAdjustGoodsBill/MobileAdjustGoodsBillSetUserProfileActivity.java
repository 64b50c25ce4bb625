/*
 * Lets the logged-in user pick an accounting unit name and save it in their remote user profile.
 * loadTask fills config, fetches the profile into mDmo or creates an empty one, and then builds
 * the controls. saveTask copies the spinner choice into mDmo and sends it back with the username.
 * The Save button is wired only in successUI, so saving is possible only after loading has
 * succeeded.
 */
package BWP.MobileSale.MobileAdjustGoodsBill;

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

public class MobileAdjustGoodsBillSetUserProfileActivity extends LoginedActivity {
	private LoginUserConfig config = new LoginUserConfig(this);
	Spinner spAccountUnit;
	
	private RpcObject mDmo;

	CallableTask loadTask = new CallableTask(this, "读取中...") {

		@Override
		public Object call() throws Exception {
			ConfigUtil.Fill(config);

			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/LoadUserProfile";
			// config.Username is available here only because ConfigUtil.Fill ran just before.
			mDmo = (RpcObject) RpcFacade.rpcCall(method, config.Username);

			// When no profile is stored, an empty UserProfile object is used, so mDmo is non-null
			// for the spinner setup and for the save.
			if (mDmo == null) {
				mDmo = RpcObject.create("/Sale/Sale/BO/UserProfile");
			}

			return null;
		}

		@Override
		protected void successUI() {
			try {
				// Fetches the accounting unit list with a second RPC. If that call throws a
				// JsonRpcException, an alert is shown and the buttons are never wired.
				initControls();
			} catch (JsonRpcException e) {
				DialogUtil.Alert(MobileAdjustGoodsBillSetUserProfileActivity.this, e.getDetailMessage());
				e.printStackTrace();
			}
		}
	};

	CallableTask saveTask = new CallableTask(this, "保存中...") {
		@Override
		public Object call() throws Exception {
			// Only the accounting unit field is overwritten. All other loaded profile fields are
			// sent back unchanged.
			mDmo.setString("MobileAdjustGoodsBill_AccountingUnit_Name", (String) spAccountUnit.getSelectedItem());
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/UpdateUserProfile";
			RpcFacade.rpcCall(method, config.Username,mDmo);
			return null;
		}
		@Override
		protected void successUI() {
			DialogUtil.AutoHiddenAlert(MobileAdjustGoodsBillSetUserProfileActivity.this,"保存成功");
			MobileAdjustGoodsBillSetUserProfileActivity.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileadjustgoodsbill_setuserprofile);
		loadTask.execute();
	}

	private void initControls() throws JsonRpcException {
		initAccountUnit();
		initButton();
	}

	private void initButton() {
		Button btnReturn = (Button) findViewById(R.id.mobileadjustgoodsbill_SetUser_Ruturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobileAdjustGoodsBillSetUserProfileActivity.this.finish();	
			}
		});
		
		Button btnSave = (Button) findViewById(R.id.mobileadjustgoodsbill_SetUser_Save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveTask.execute();
			}
		});
	}

	private void initAccountUnit() throws JsonRpcException {
		spAccountUnit = (Spinner) findViewById(R.id.order_setuser_setaccountunit);
		List<String> list = new ArrayList<String>();
		// The leading empty entry gives the spinner a blank choice at position 0.
		list.add("");
		String method = "/Sale/Sale/Rpcs/MobileLoadRpc/LoadAccountingUnit";
		DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method);
		List<RpcObject> rows = table.getRows();
		for (RpcObject object : rows) {
			list.add(object.getString("Name"));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				list);
		spAccountUnit.setAdapter(adapter);

		// For example, rows named A and B give the list ["", A, B], and a saved name B selects
		// position 2.
		spAccountUnit.setSelection(list.indexOf(mDmo.getString("MobileAdjustGoodsBill_AccountingUnit_Name")));
	}
}
