/*
 * Edits one order line. OrderEditActivity passes the line as the "Detail" map with its "Position"
 * and the switches for secondary quantity, main quantity and remark; the server says whether the
 * price may be edited and whether the policy price and batch number are shown. OK hands the map
 * back with the edited quantities, price, remark and batch, and the same position; a batch comes
 * from SelectBatchNoActivity.
 */
package BWP.MobileSale.Order;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.SelectBatchNoActivity;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.StringUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.dalvivel.jsonrpc.RpcFacade;

public class OrderDetailEditActivity extends LoginedActivity {
	/**
	 * Request code for the batch picker; onActivityResult acts only on a RESULT_OK result that
	 * carries this code.
	 */
	static final int RequestCode_SelectBatchNo = 1;

	/**
	 * The line as received. onCreate fills the widgets from it, and both OK and a picked batch
	 * write back into this same map, so keys the screen never shows travel back as they came.
	 */
	private HashMap<String, Object> detail;
	/**
	 * -1 when the caller sends no position; it is never used here, only passed back on OK.
	 */
	private int position;
	private EditText number;
	private EditText secondNumber;
	private EditText price;
	private EditText remark;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_edit);
		Intent intent = getIntent();
		position = intent.getIntExtra("Position", -1);
		// The caller must send this extra: without it detail is null and the reads below throw.
		detail = (HashMap<String, Object>) intent.getSerializableExtra("Detail");

		((TextView) ActivityUtil.Find(this, R.id.TextView_Goods_Name)).setText(StringUtil.ToString(detail.get("Goods_Name")));
		number = (EditText) ActivityUtil.Find(this, R.id.EditText_Number);
		number.setText(StringUtil.ToString(detail.get("Number")));
		// Defaults to editable when the caller leaves the switch out; a disabled field still
		// shows, and OK still writes back its text.
		number.setEnabled(intent.getBooleanExtra("IsEditMain", true));
		secondNumber = (EditText) ActivityUtil.Find(this, R.id.EditText_SecondNumber);
		secondNumber.setText(StringUtil.ToString(detail.get("SecondNumber")));
		secondNumber.setEnabled(intent.getBooleanExtra("IsEditSecond", true));
		// Unlike the edit switches, showing the secondary quantity defaults to off. Hidden or not,
		// OK still writes its text back into the map.
		if (!intent.getBooleanExtra("IsOrNotShowSecond", false)) {
			secondNumber.setVisibility(View.GONE);
			ActivityUtil.Find(this, R.id.TextView_SecondNumber).setVisibility(View.GONE);
		}
		price = (EditText) ActivityUtil.Find(this, R.id.EditText_Price);
		price.setText(StringUtil.ToString(detail.get("Price")));
		// Each show call is a blocking server round trip made from onCreate; three of them run
		// before the screen is first drawn.
		show(R.id.priceLayout, "/Sale/Sale/Rpcs/MobileOrderRpc/CheckEditPriceRole");
		((TextView) ActivityUtil.Find(this, R.id.TextView_PolicyPrice)).setText(StringUtil.ToString(detail.get("PolicyPrice")));
		show(R.id.policyPriceLayout, "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsOrNotShowPolicyPrice");
		remark = (EditText) ActivityUtil.Find(this, R.id.EditText_Remark);
		remark.setText(StringUtil.ToString(detail.get("Remark")));
		// The remark's visibility follows the caller's switch and defaults to hidden; while
		// hidden, OK still stores the field's text, which is the remark it arrived with.
		ActivityUtil.Find(this, R.id.remarkLayout).setVisibility(
				intent.getBooleanExtra("ShowRemark", false) ? View.VISIBLE : View.GONE);
		((TextView) ActivityUtil.Find(this, R.id.BatchNo)).setText(StringUtil.ToString(detail.get("BatchNo_Name")));
		show(R.id.batchNoLayout, "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsOrNotShowBatchNo");

		ActivityUtil.FindButton(this, R.id.SelectBatchNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(v.getContext(), SelectBatchNoActivity.class),
						RequestCode_SelectBatchNo);
			}
		});
		ActivityUtil.FindButton(this, R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantities and price are replaced with the parsed field text, while keys not
				// written here, such as BatchNo_ID and BatchNo_Name, keep what the map held or
				// what the batch picker put there.
				detail.put("Number", StringUtil.ParseMoney(number.getText().toString()));
				detail.put("SecondNumber", StringUtil.ParseMoney(secondNumber.getText().toString()));
				detail.put("Price", StringUtil.ParseMoney(price.getText().toString()));
				detail.put("Remark", remark.getText().toString());
				Intent result = new Intent();
				result.putExtra("Detail", detail);
				// The position goes back with the map, so the result names which line it replaces.
				result.putExtra("Position", position);
				ActivityUtil.Finish(OrderDetailEditActivity.this, result);
			}
		});
		ActivityUtil.FindButton(this, R.id.Button_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel ends without a result, so nothing edited here, a picked batch included,
				// is handed back.
				finish();
			}
		});
	}

	/**
	 * Hides the layout unless the server's switch is on.
	 */
	private void show(int layoutId, String method) {
		// The cast unboxes the server's reply, so the method must answer with a Boolean; a null
		// reply would throw here.
		boolean shown = (Boolean) RpcFacade.rpcCall(method);
		ActivityUtil.Find(this, layoutId).setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, or any other request code, leaves the line as it was.
		if (resultCode == RESULT_OK && requestCode == RequestCode_SelectBatchNo) {
			HashMap<String, Object> batch = (HashMap<String, Object>) data.getSerializableExtra("Result");
			// Both the ID and the display name are stored, so OK returns the batch to the caller
			// with the rest of the map.
			detail.put("BatchNo_ID", batch.get("ID"));
			detail.put("BatchNo_Name", batch.get("Name"));
			((TextView) ActivityUtil.Find(this, R.id.BatchNo)).setText((String) batch.get("Name"));
		}
	}
}
