/*
 * Lets the logged-in user view and edit their default order profile: accounting unit, system sign,
 * delivery type, fare payer, carriage manner and sale type. On creation, loadTask fetches the
 * profile for the user name filled into config, or creates an empty one. initControls then builds
 * the six spinners, three from server lists and three from fixed labels, and selects the stored
 * values. The shared mDmo object carries the profile from load to save: saveTask copies the
 * spinner choices back into it, sends it with the same user name and closes the screen.
 */
package BWP.MobileSale.Order;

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

public class OrderSetUserProfileActivity extends LoginedActivity 
{
	
	/**
	 * Profile being edited; set by loadTask and never left null by it, since a missing profile is
	 * replaced by a new object.
	 */
	private RpcObject mDmo;
	
	/**
	 * Its Username is filled only in loadTask and reused by saveTask, so saving relies on loading
	 * having run first.
	 */
	private LoginUserConfig config = new LoginUserConfig(this);
	
	CallableTask loadTask = new CallableTask(this, "读取中...")
	{
		@Override
		public Object call() throws Exception
		{
			//获得登录用户信息
			ConfigUtil.Fill(config);	
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/LoadUserProfile";
			mDmo = (RpcObject)RpcFacade.rpcCall(method, config.Username);
			// With no stored profile, a new object gives the init methods and saveTask something
			// to read and fill in.
			if (mDmo == null)
			{
				mDmo = RpcObject.create("/Sale/Sale/BO/UserProfile");
			}
			return null; 
		}

		@Override
		protected void successUI()
		{
			try {
				// The spinners are created only here, once the profile exists. initControls also
				// makes the three list RPCs, so a JsonRpcException from any of them is shown to
				// the user and skips the remaining setup, including the buttons.
				initControls();
			} catch (JsonRpcException e) {
				DialogUtil.Alert(OrderSetUserProfileActivity.this, e.getDetailMessage());
				e.printStackTrace();
			}	
		}
	};
	
	CallableTask saveTask = new CallableTask(this, "保存中...")
	{
		@Override
		public Object call() throws Exception
		{
			// Save can only start from the button wired at the end of initControls, so these
			// spinner fields are set by then. Server-list fields are stored by their display name.
			mDmo.setString("AccountingUnit_Name",
					(String) spAccountUnit.getSelectedItem());
			mDmo.setString("Order_SystemSign_Name",
					(String) systemSign.getSelectedItem());
			String takeGoods_TypeString=(String)takeGoods_Type.getSelectedItem();
			if(takeGoods_TypeString=="公司配送")
			{
			mDmo.setNamedValue("TakeGoods_Type", new Short("0"));
			}
			else if(takeGoods_TypeString=="客户自运")
			{
			mDmo.setNamedValue("TakeGoods_Type", new Short("1"));
			}
			else if(takeGoods_TypeString=="物流配送")
			{
			mDmo.setNamedValue("TakeGoods_Type", new Short("2"));
			}
			
			if(orderFarePayer.getSelectedItem()=="购方")
			{
			mDmo.setNamedValue("OrderFarePayer",	new Short("0"));
			}
			else if(orderFarePayer.getSelectedItem()=="供方")
			{
			mDmo.setNamedValue("OrderFarePayer",	new Short("1"));
			}
			
			String orderCarriageMannerString=(String)orderCarriageManner.getSelectedItem();
			if(orderCarriageMannerString=="计重")
			{
			mDmo.setNamedValue("OrderCarriageManner",	new Short("0"));
			}
			else if(orderCarriageMannerString=="包车")
			{
			mDmo.setNamedValue("OrderCarriageManner",	new Short("1"));
			}
			
			mDmo.setString("OrderSaleType_Name",
					(String) saleType.getSelectedItem());
			
			
		
			// Sends the whole profile object, including fields that were loaded but are not edited
			// on this screen.
			String method = "/Sale/Sale/Rpcs/MobileOrderRpc/UpdateUserProfile";
			//调用rpc存储mDmo
			RpcFacade.rpcCall(method, config.Username, mDmo);
			return null; 
		}

		@Override
		protected void successUI()
		{
			DialogUtil.AutoHiddenAlert(OrderSetUserProfileActivity.this, "保存成功");
			OrderSetUserProfileActivity.this.finish();
		}
	};
	Spinner orderCarriageManner;
	Spinner orderFarePayer;
	Spinner saleType;
	Spinner spAccountUnit;
	Spinner systemSign;
	Spinner takeGoods_Type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_setuserprofile);
		loadTask.execute();
	}

	/**
	 * initButton runs last, so Save is only wired once every spinner exists.
	 */
	private void initControls() throws JsonRpcException
	{
		initAccountUnit();
		initSystemSign();
		initTakeGoods_Type();
		initSaleType();
		initOrderFarePayer();
		initOrderCarriageManner();
		initButton();
	}
	/**
	 * Fixed choices with a blank entry at index 0. Stored code 0 selects index 1 and code 1
	 * selects index 2. A missing value or any other code leaves the spinner on its default first
	 * entry.
	 */
	private void initOrderFarePayer() throws JsonRpcException
	{
		orderFarePayer = (Spinner) findViewById(R.id.order_setuser_setOrderFarePayer);
		List<String> list = new ArrayList<String>();
		list.add("");
		list.add("购方");
		list.add("供方");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		orderFarePayer.setAdapter(adapter);
		if(mDmo.getNamedValue("OrderFarePayer") != null)
		{
			if(mDmo.getNamedValue("OrderFarePayer").getValue()==0)
			{
				orderFarePayer.setSelection(list.indexOf("购方"));
			}
			if(mDmo.getNamedValue("OrderFarePayer").getValue()==1)
			{
				orderFarePayer.setSelection(list.indexOf("供方"));
			}
		}
	}
	
	/**
	 * Same scheme as initOrderFarePayer: code 0 selects index 1, code 1 selects index 2, and no
	 * value keeps the blank at index 0.
	 */
	private void initOrderCarriageManner() throws JsonRpcException
	{
		orderCarriageManner = (Spinner) findViewById(R.id.order_setuser_setOrderCarriageManner);
		List<String> list = new ArrayList<String>();
		list.add("");
		list.add("计重");
		list.add("包车");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		orderCarriageManner.setAdapter(adapter);
		if(mDmo.getNamedValue("OrderCarriageManner") != null)
		{
			if(mDmo.getNamedValue("OrderCarriageManner").getValue()==0)
			{
				orderCarriageManner.setSelection(list.indexOf("计重"));
			}
			if(mDmo.getNamedValue("OrderCarriageManner").getValue()==1)
			{
				orderCarriageManner.setSelection(list.indexOf("包车"));
			}
		}
	}

	/**
	 * Return closes the screen without saving; Save starts saveTask.
	 */
	private void initButton()
	{
		Button btnReturn = (Button) findViewById(R.id.Order_SetUser_Ruturn);
		btnReturn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		Button btnSave = (Button) findViewById(R.id.Order_SetUser_Save);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveTask.execute();
						
			}
		});
	}

	/**
	 * Lists a blank entry followed by the Name column of each server row in server order, then
	 * selects the profile's stored name by its text. Example: rows A and B give the list blank, A,
	 * B, and a stored name B selects index 2.
	 */
	private void initAccountUnit() throws JsonRpcException
	{
		spAccountUnit = (Spinner) findViewById(R.id.order_setuser_setaccountunit);
		
		List<String> list = new ArrayList<String>();
		list.add("");
		String method = "/Sale/Sale/Rpcs/MobileLoadRpc/LoadAccountingUnit";
		DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method);
		List<RpcObject> rows = table.getRows();
		for (RpcObject row : rows)
		{
			list.add(row.getString("Name"));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		spAccountUnit.setAdapter(adapter);
		spAccountUnit.setSelection(list.indexOf(mDmo
				.getString("AccountingUnit_Name")));
	}

	/**
	 * Same pattern as initAccountUnit, matched on Order_SystemSign_Name.
	 */
	private void initSystemSign() throws JsonRpcException
	{
		systemSign = (Spinner) findViewById(R.id.order_setuser_setSystemSign);
		List<String> list = new ArrayList<String>();
		list.add("");
		String method = "/Sale/Sale/Rpcs/MobileLoadRpc/LoadSystemSign";
		DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method);
		List<RpcObject> rows = table.getRows();
		for (RpcObject row : rows)
		{
			list.add(row.getString("Name"));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		systemSign.setAdapter(adapter);
		systemSign.setSelection(list.indexOf(mDmo.getString("Order_SystemSign_Name")));
	}
	
	/**
	 * Three fixed choices after the blank: stored code 0, 1 or 2 selects index 1, 2 or 3.
	 */
	private void initTakeGoods_Type() throws JsonRpcException
	{
		takeGoods_Type = (Spinner) findViewById(R.id.order_setuser_setTakeGoods_Type);
		List<String> list = new ArrayList<String>();
		list.add("");
		list.add("公司配送");
		list.add("客户自运");
		list.add("物流配送");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		takeGoods_Type.setAdapter(adapter);
		if(mDmo.getNamedValue("TakeGoods_Type") != null)
		{
			if(mDmo.getNamedValue("TakeGoods_Type").getValue()==0)
			{
				takeGoods_Type.setSelection(list.indexOf("公司配送"));
			}
			if(mDmo.getNamedValue("TakeGoods_Type").getValue()==1)
			{
				takeGoods_Type.setSelection(list.indexOf("客户自运"));
				
			}
			if(mDmo.getNamedValue("TakeGoods_Type").getValue()==2)
			{
				takeGoods_Type.setSelection(list.indexOf("物流配送"));
			}
		}
	}
	
	/**
	 * Same pattern as initAccountUnit, matched on OrderSaleType_Name.
	 */
	private void initSaleType() throws JsonRpcException
	{
		saleType = (Spinner) findViewById(R.id.order_setuser_setSaleType);
		List<String> list = new ArrayList<String>();
		list.add("");
		String method = "/Sale/Sale/Rpcs/MobileLoadRpc/LoadSaleType";
		DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method);
		List<RpcObject> rows = table.getRows();
		for (RpcObject row : rows)
		{
			list.add(row.getString("Name"));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		saleType.setAdapter(adapter);
		saleType.setSelection(list.indexOf(mDmo.getString("OrderSaleType_Name")));
	}
}
