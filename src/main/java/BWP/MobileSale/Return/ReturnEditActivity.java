/*
 * Edits one return bill kept in mDmo: its buyer, the sold lines it takes back, goods with their
 * quantities, the date and a remark; it saves, checks and deletes the bill through MobileReturnRpc.
 * Like the other bill editors, initBillTask loads the bill by ID or creates one dated today, its
 * successUI works out from BillState whether the bill can still be changed and wires the controls,
 * and every picker result writes into mDmo and repaints through applyToUI. Save and check reopen
 * this screen with the bill ID, so the stored state is shown.
 */
package BWP.MobileSale.Return;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.SelectBuyerActivity;
import BWP.MobileSale.SelectRemarkActivity;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.StringUtil;
import BWP.MobileSale.Util.ViewOnClickTask;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;

import org.dalvivel.jsonrpc.ManyList;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class ReturnEditActivity extends LoginedActivity {
	/**
	 * Request codes matched in onActivityResult's switch; each picker is started with its own.
	 */
	static final int RequestCode_SelectBuyer = 1;
	static final int RequestCode_SelectGoods = 2;
	static final int RequestCode_EditDetail = 4;
	static final int RequestCode_SelectRemark = 5;
	static final int RequestCode_SelectSaleOutStore = 6;
	/**
	 * Joined with Load, EnableCheck, Insert, Update, Check and Delete to name each server method.
	 */
	private static final String RPC = "/Sale/Returns/Rpcs/MobileReturnRpc/";

	/**
	 * 0 means a new bill. saveTask fills it from Insert's reply, and reopen passes it on as ID.
	 */
	private long mBillID;
	private RpcObject mDmo;
	/**
	 * Whether the bill may still be changed. successUI sets it from BillState before initControls
	 * reads it, so the default true holds only until the load completes.
	 */
	private boolean mEnableSave = true;
	/**
	 * Whether Check is offered. Only a stored bill asks the server, so a new bill keeps false and
	 * never shows the Check button.
	 */
	private boolean mEnableCheck = false;
	/**
	 * Points at whichever remark view initControls keeps: the editable field for a changeable
	 * bill, the read-only text otherwise.
	 */
	private TextView textViewRemark;
	private ListView listView;

	CallableTask initBillTask = new CallableTask(this, "读取单据中...") {
		@Override
		public Object call() throws Exception {
			if (mBillID > 0) {
				mDmo = (RpcObject) RpcFacade.rpcCall(RPC + "Load", mBillID);
				// A second server call right after Load; its answer alone decides whether Check is
				// offered.
				mEnableCheck = (Boolean) RpcFacade.rpcCall(RPC + "EnableCheck", mBillID);
			} else {
				mDmo = RpcObject.create("/Sale/Returns/BO/MobileReturn");
				// RemoveTime keeps only the day, so a new return carries today's date without the
				// clock time.
				mDmo.setDate("ReturnsTime", DateTimeUtil.RemoveTime(new Date()));
			}
			return null;
		}

		@Override
		protected void successUI() {
			// A BillState value of 0 is the only one that leaves the bill changeable; any other
			// value makes the whole screen read-only.
			mEnableSave = mDmo.getNamedValue("BillState").getValue() == 0;
			// initControls must run before applyToUI, because applyToUI writes to textViewRemark
			// and listView, which initControls looks up.
			initControls();
			applyToUI();
		}
	};

	ViewOnClickTask saveTask = new ViewOnClickTask(this, "保存中...") {
		@Override
		public Object call() throws Exception {
			// Copies the remark from the view once more before sending, so the saved bill has the
			// text shown on screen.
			mDmo.setString("Remark", textViewRemark.getText().toString());
			if (mBillID > 0) {
				RpcFacade.rpcCall(RPC + "Update", mDmo);
			} else {
				// Insert's reply is the new bill ID; reopen then loads the stored bill by it.
				mBillID = (Long) RpcFacade.rpcCall(RPC + "Insert", mDmo);
			}
			return null;
		}

		@Override
		protected void successUI() {
			DialogUtil.AutoHiddenAlert(ReturnEditActivity.this, "保存成功");
			reopen();
		}
	};

	ViewOnClickTask checkTask = new ViewOnClickTask(this, "审核中...") {
		@Override
		public Object call() throws Exception {
			// Check sends only the ID; local edits that were not saved are not part of it.
			RpcFacade.rpcCall(RPC + "Check", mBillID);
			return null;
		}

		@Override
		protected void successUI() {
			DialogUtil.AutoHiddenAlert(ReturnEditActivity.this, "审核成功");
			reopen();
		}
	};

	ViewOnClickTask deleteTask = new ViewOnClickTask(this, "删除中...") {
		@Override
		public Object call() throws Exception {
			RpcFacade.rpcCall(RPC + "Delete", mBillID);
			return null;
		}

		@Override
		protected void successUI() {
			DialogUtil.AutoHiddenAlert(ReturnEditActivity.this, "删除成功");
			// Delete only finishes, since there is no bill left to reopen.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_edit);
		// A missing ID reads as 0, which makes initBillTask create a new bill.
		mBillID = getIntent().getLongExtra("ID", 0);
		// The controls are wired only after the bill loads, because which of them show depends on
		// its state.
		initBillTask.execute();
	}

	/**
	 * Closes this instance and opens a new one for mBillID, so initBillTask reloads both the bill
	 * and EnableCheck from the server.
	 */
	private void reopen() {
		finish();
		Intent intent = new Intent(this, ReturnEditActivity.class);
		intent.putExtra("ID", mBillID);
		startActivity(intent);
	}

	/**
	 * A bill that can no longer be changed shows its values only: every button but Check is hidden
	 * and the remark is read-only.
	 */
	private void initControls() {
		// Every button gets its listener even while hidden, so visibility alone decides what the
		// user can press.
		showButton(R.id.Return_Button_Save, mEnableSave, saveTask);
		showButton(R.id.Return_Button_Check, mEnableCheck, checkTask);
		// The prompt is set on the task before it is attached as the delete button's listener.
		deleteTask.setPrompt("确定要删除吗?");
		// Delete needs a changeable bill that is also stored, because a new bill with ID 0 has
		// nothing on the server to delete.
		showButton(R.id.Return_Button_Delete, mEnableSave && mBillID > 0, deleteTask);
		showButton(R.id.Return_Button_SelectBuyer, mEnableSave, picker(SelectBuyerActivity.class, RequestCode_SelectBuyer));
		showButton(R.id.Return_Button_SelectGoods, mEnableSave, picker(ReturnSelectGoodsActivity.class, RequestCode_SelectGoods));
		showButton(R.id.Return_Button_SelectRemark, mEnableSave, picker(SelectRemarkActivity.class, RequestCode_SelectRemark));
		// The sold-bill picker needs the buyer first, so it gets its own listener instead of one
		// from picker.
		showButton(R.id.Return_Button_SaleOutStore, mEnableSave, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDmo.getLong("Buyer_ID") == null) {
					Toast.makeText(getApplicationContext(), "请先选择退货客户！", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(v.getContext(), SelectSaleOutStoreActivity.class);
					// The cast unboxes Buyer_ID to a primitive long, and the null check above
					// keeps that from throwing.
					intent.putExtra("Buyer_ID", (long) mDmo.getLong("Buyer_ID"));
					startActivityForResult(intent, RequestCode_SelectSaleOutStore);
				}
			}
		});
		// Only a changeable bill gets the date dialog; otherwise the button just shows the date
		// that applyToUI writes on it.
		if (mEnableSave) {
			DialogUtil.AddSelectDateDialog(ActivityUtil.FindButton(this, R.id.Return_Button_Date), new DialogUtil.SetDate() {
				@Override
				public void setDate(Date d) {
					// A null date leaves ReturnsTime as it was, but the screen is still repainted.
					if (d != null)
						mDmo.setDate("ReturnsTime", d);
					applyToUI();
				}
			});
		}
		// The layout holds both remark views: one is kept and the other hidden, so return_edit
		// must contain both ids.
		textViewRemark = (TextView) ActivityUtil.Find(this, mEnableSave ? R.id.Return_EditText_Remark : R.id.Return_TextView_Remark);
		ActivityUtil.Find(this, mEnableSave ? R.id.Return_TextView_Remark : R.id.Return_EditText_Remark).setVisibility(View.GONE);
		if (mEnableSave) {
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
		}

		// Looked up for every bill so that applyToUI can set its adapter; rows open the detail
		// editor only while the bill is changeable.
		listView = (ListView) ActivityUtil.Find(this, R.id.Return_ListView);
		if (mEnableSave) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes Details directly, which holds because applyToUI's
					// adapter lists Details in the same order.
					RpcObject detail = mDmo.getManyList("Details").get(position);
					Intent intent = new Intent(view.getContext(), ReturnDetailEditActivity.class);
					intent.putExtra("Position", position);
					intent.putExtra("Goods_Name", detail.getString("Goods_Name"));
					// Only the name and UnitNum are sent, and the result handler reads back only
					// Position and UnitNum.
					intent.putExtra("UnitNum", StringUtil.ToString(detail.getMoney("UnitNum")));
					startActivityForResult(intent, RequestCode_EditDetail);
				}
			});
		}
	}

	/**
	 * Sets visibility and listener together, so each control's state comes from a single flag.
	 */
	private void showButton(int id, boolean shown, View.OnClickListener listener) {
		Button button = ActivityUtil.FindButton(this, id);
		button.setVisibility(shown ? View.VISIBLE : View.GONE);
		button.setOnClickListener(listener);
	}

	/**
	 * Builds a listener that starts the given screen for a result under requestCode; it serves the
	 * pickers that need no check before they start.
	 */
	private View.OnClickListener picker(final Class<?> activity, final int requestCode) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(v.getContext(), activity), requestCode);
			}
		};
	}

	private void applyToUI() {
		// Only a stored bill gets the numbered title with its state; a new bill keeps its title
		// unchanged.
		if (mBillID > 0) {
			setTitle(String.format("%s-退货登记No.%s(%s)", getString(R.string.app_name), mBillID,
					mDmo.getNamedValue("BillState")));
		}
		((TextView) ActivityUtil.Find(this, R.id.Return_TextView_BuyerName)).setText(mDmo.getString("Buyer_Name"));
		ActivityUtil.FindButton(this, R.id.Return_Button_Date).setText(DateTimeUtil.FormatDate(mDmo.getDate("ReturnsTime")));
		// On a changeable bill this fires the TextWatcher, which stores the text back into the
		// bill, so a null remark becomes an empty string there.
		textViewRemark.setText(mDmo.getString("Remark"));

		ManyList details = mDmo.getManyList("Details");
		BigDecimal money = BigDecimal.ZERO;
		BigDecimal number = BigDecimal.ZERO;
		// A LinkedHashSet keeps each sold bill once, in the order first seen: lines from bills 7,
		// 7 and 9 show as 7,9.
		LinkedHashSet<Long> soldBills = new LinkedHashSet<Long>();
		for (RpcObject detail : details) {
			// Missing quantities or prices count as zero, so lines UnitNum 2 at 5.00 and UnitNum 3
			// with no price give number 5 and money 10.00.
			BigDecimal unitNum = detail.getMoney("UnitNum") == null ? BigDecimal.ZERO : detail.getMoney("UnitNum");
			BigDecimal price = detail.getMoney("Price") == null ? BigDecimal.ZERO : detail.getMoney("Price");
			number = number.add(unitNum);
			money = money.add(unitNum.multiply(price));
			if (detail.getLong("SaleOutStore_ID") != null)
				soldBills.add(detail.getLong("SaleOutStore_ID"));
		}
		((TextView) ActivityUtil.Find(this, R.id.Return_TextView_DetailCount)).setText(String.format("%s ￥%.2f", details.size(), money));
		((TextView) ActivityUtil.Find(this, R.id.Return_TextView_DetailNum)).setText(number.toPlainString());
		((TextView) ActivityUtil.Find(this, R.id.Return_TextView_SaleOutStore)).setText(TextUtils.join(",", soldBills));
		// A fresh adapter is built over Details on every repaint, with UnitNum shown in the Number
		// view.
		listView.setAdapter(new SimpleAdapter(this, details, R.layout.return_edit_detail_list_item,
				new String[] { "Goods_Name", "UnitNum", "Price" }, new int[] { R.id.Goods_Name, R.id.Number, R.id.Price }));
	}

	/**
	 * A new line for the goods in the picked row, which also carries a price.
	 */
	private RpcObject addLine(Map<String, Object> row, String idKey, String nameKey, String priceKey) {
		// The line is appended to Details at once and returned, so the caller can set the one
		// extra field its source provides.
		RpcObject detail = RpcObject.create("/Sale/Returns/BO/MobileReturn_Detail");
		detail.setLong("Goods_ID", (Long) row.get(idKey));
		detail.setString("Goods_Name", (String) row.get(nameKey));
		detail.setMoney("Price", (BigDecimal) row.get(priceKey));
		mDmo.getManyList("Details").add(detail);
		return detail;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case RequestCode_SelectBuyer:
			Map<String, Object> buyer = (Map<String, Object>) intent.getSerializableExtra("Result");
			mDmo.setString("Buyer_Name", (String) buyer.get("Name"));
			mDmo.setLong("Buyer_ID", (Long) buyer.get("ID"));
			break;
		case RequestCode_SelectSaleOutStore:
			for (Object row : (Object[]) intent.getSerializableExtra("Result")) {
				Map<String, Object> sold = (Map<String, Object>) row;
				// Lines from a sold bill keep that bill's ID, which applyToUI lists. No UnitNum is
				// set, so they count as zero until they are edited.
				addLine(sold, "Goods_ID", "Goods_Name", "Price").setLong("SaleOutStore_ID", (Long) sold.get("SaleOutStore_ID"));
			}
			break;
		case RequestCode_SelectGoods:
			for (Object row : (Object[]) intent.getSerializableExtra("Result")) {
				Map<String, Object> goods = (Map<String, Object>) row;
				// Goods picked on their own take PolicyPrice as the price and carry their own
				// UnitNum.
				addLine(goods, "ID", "Name", "PolicyPrice").setMoney("UnitNum", (BigDecimal) goods.get("UnitNum"));
			}
			break;
		case RequestCode_EditDetail:
			// The position comes back from ReturnDetailEditActivity; only UnitNum is replaced,
			// parsed from the returned text.
			mDmo.getManyList("Details").get(intent.getIntExtra("Position", -1))
					.setMoney("UnitNum", StringUtil.ParseMoney(intent.getStringExtra("UnitNum")));
			break;
		case RequestCode_SelectRemark:
			mDmo.setString("Remark", intent.getStringExtra("Result"));
			break;
		}
		// Every accepted result ends in a repaint, so the totals, the sold-bill list and the rows
		// show the change.
		applyToUI();
	}
}
