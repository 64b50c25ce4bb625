/*
 * Edits one remain-goods bill kept in mDmo: the buyer that keeps goods and the goods with their
 * quantities and prices. Like the other bill editors, initBillTask loads the bill by ID or creates
 * one dated today, picker results write into mDmo and repaint through applyToUI, and saving
 * inserts or updates the bill through RemainGoodsRpc and reopens this screen with its ID.
 */
package BWP.MobileSale.RemainGoods;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.SelectBuyerActivity;
import BWP.MobileSale.SelectGoodsActivity;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.ViewOnClickTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.dalvivel.jsonrpc.ManyList;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class RemainGoodsEditActivity extends LoginedActivity {
	/**
	 * Request codes that tell onActivityResult which picker answered.
	 */
	static final int RequestCode_SelectBuyer = 1;
	static final int RequestCode_SelectGoods = 2;
	/**
	 * Joined with Load, Insert or Update to name each server method.
	 */
	private static final String RPC = "/Sale/SaleXiWang/Rpcs/RemainGoodsRpc/";

	/**
	 * 0 when the screen is opened without an ID, meaning a new bill; saveTask fills it from
	 * Insert's reply, and the reopened screen receives it as ID.
	 */
	private long mBillID;
	/**
	 * Set only by initBillTask, and read by the goods button, saveTask, applyToUI and
	 * onActivityResult.
	 */
	private RpcObject mDmo;

	CallableTask initBillTask = new CallableTask(this, "读取单据中...") {
		@Override
		public Object call() throws Exception {
			// A positive ID loads the stored bill; zero or a negative value starts a new one.
			if (mBillID > 0) {
				mDmo = (RpcObject) RpcFacade.rpcCall(RPC + "Load", mBillID);
			} else {
				mDmo = RpcObject.create("/Sale/SaleXiWang/BO/RemainGoods");
				// RemoveTime keeps only the day, so a new bill carries today's date without the
				// clock time.
				mDmo.setDate("Date", DateTimeUtil.RemoveTime(new Date()));
			}
			return null;
		}

		@Override
		protected void successUI() {
			applyToUI();
		}
	};

	ViewOnClickTask saveTask = new ViewOnClickTask(this, "保存中...") {
		@Override
		public Object call() throws Exception {
			if (mBillID > 0) {
				RpcFacade.rpcCall(RPC + "Update", mDmo);
			} else {
				// Insert's reply is the new bill ID, cast to Long and kept for the reopen in
				// successUI.
				mBillID = (Long) RpcFacade.rpcCall(RPC + "Insert", mDmo);
			}
			return null;
		}

		@Override
		protected void successUI() {
			DialogUtil.AutoHiddenAlert(RemainGoodsEditActivity.this, "保存成功");
			// The screen closes and starts again with the ID, so initBillTask's Load branch shows
			// the bill as the server stored it.
			finish();
			Intent intent = new Intent(RemainGoodsEditActivity.this, RemainGoodsEditActivity.class);
			intent.putExtra("ID", mBillID);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remaingoods_edit);
		// A missing ID reads as 0, which makes initBillTask create a new bill.
		mBillID = getIntent().getLongExtra("ID", 0);
		ActivityUtil.FindButton(this, R.id.SelectBuyer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(v.getContext(), SelectBuyerActivity.class), RequestCode_SelectBuyer);
			}
		});
		ActivityUtil.FindButton(this, R.id.Order_Button_SelectGoods).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SelectGoodsActivity is given the buyer and the bill date, so without a buyer the
				// click stops here with a message.
				if (mDmo.getLong("Buyer_ID") == null) {
					Toast.makeText(getApplicationContext(), "请先选择客户！", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(v.getContext(), SelectGoodsActivity.class);
				intent.putExtra("Buyer_ID", mDmo.getLong("Buyer_ID"));
				// The date travels as formatted text, not as a Date object.
				intent.putExtra("Date", DateTimeUtil.FormatDate(mDmo.getDate("Date")));
				startActivityForResult(intent, RequestCode_SelectGoods);
			}
		});
		// saveTask is itself the click listener for the save button.
		ActivityUtil.FindButton(this, R.id.Order_Button_Save).setOnClickListener(saveTask);
		// Runs after the buttons are wired; mDmo stays null until this load succeeds.
		initBillTask.execute();
	}

	private void applyToUI() {
		((TextView) ActivityUtil.Find(this, R.id.BuyerName)).setText(mDmo.getString("Buyer_Name"));
		ManyList details = mDmo.getManyList("Details");
		BigDecimal money = BigDecimal.ZERO;
		for (RpcObject detail : details) {
			if (detail.getMoney("Number") != null && detail.getMoney("Price") != null)
				money = money.add(detail.getMoney("Number").multiply(detail.getMoney("Price")));
		}
		((TextView) ActivityUtil.Find(this, R.id.Order_TextView_DetailCount)).setText(String.format("%s ￥%.2f", details.size(), money));
		((ListView) ActivityUtil.Find(this, R.id.Order_ListView)).setAdapter(new SimpleAdapter(this, details,
				R.layout.return_edit_detail_list_item, new String[] { "Goods_Name", "Number", "Price" },
				new int[] { R.id.Goods_Name, R.id.Number, R.id.Price }));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled picker changes nothing and skips the repaint.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == RequestCode_SelectBuyer) {
			Map<String, Object> buyer = (Map<String, Object>) intent.getSerializableExtra("Result");
			mDmo.setString("Buyer_Name", (String) buyer.get("Name"));
			mDmo.setLong("Buyer_ID", (Long) buyer.get("ID"));
		} else if (requestCode == RequestCode_SelectGoods) {
			// Each returned row becomes a new line appended to Details, so picking the same goods
			// twice adds two lines.
			for (Object row : (Object[]) intent.getSerializableExtra("Result")) {
				Map<String, Object> goods = (Map<String, Object>) row;
				RpcObject detail = RpcObject.create("/Sale/SaleXiWang/BO/RemainGoods_Detail");
				detail.setLong("Goods_ID", (Long) goods.get("ID"));
				detail.setString("Goods_Name", (String) goods.get("Name"));
				detail.setMoney("Number", (BigDecimal) goods.get("Number"));
				detail.setMoney("Price", (BigDecimal) goods.get("Price"));
				mDmo.getManyList("Details").add(detail);
			}
		}
		// Repaints after either picker so the buyer name, line count and total show the new
		// values.
		applyToUI();
	}
}
