/*
 * Edits the quantity of one bill detail row. The caller passes the row map and its list position
 * as extras. OK writes the parsed number back into the map under "UnitNum" and returns both the
 * map and the position as the result. Cancel finishes without setting any result data.
 */
package BWP.MobileSale.MobileAdjustGoodsBill;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.StringUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class MobileAdjustGoodsBillDetailEditActivity extends LoginedActivity {
	private TextView textViewGoodsName;
	private EditText editTextNumber;
	private HashMap<String, Object> detail;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileadjustgoodsbill_detail_edit);
		Intent intent = this.getIntent();
		// The value is -1 when the caller sent no position. It is returned unchanged so the caller
		// can find the row to replace.
		position = intent.getIntExtra("Position", -1);
		// The extra must be present, because the next lines read from the map without a null
		// check.
		detail = (HashMap<String, Object>) intent.getSerializableExtra("Detail");
		textViewGoodsName = (TextView) ActivityUtil.Find(this,R.id.TextView_Goods_Name);
		editTextNumber = (EditText) ActivityUtil.Find(this,R.id.EditText_Number);

		textViewGoodsName.setText(StringUtil.ToString(detail.get("Goods_Name")));
		editTextNumber.setText(StringUtil.ToString(detail.get("UnitNum")));

		Button buttonOK = (Button) ActivityUtil.Find(this,R.id.Button_OK);
		Button buttonCancel = (Button) ActivityUtil.Find(this,R.id.Button_Cancel);

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the original value with whatever StringUtil.ParseMoney returns for the
				// typed text, and changes the same map object that is returned below.
				detail.put("UnitNum",StringUtil.ParseMoney(editTextNumber.getText().toString()));

				Intent intent = new Intent();
				intent.putExtra("Detail", detail);
				intent.putExtra("Position", position);
				ActivityUtil.Finish(MobileAdjustGoodsBillDetailEditActivity.this, intent);
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobileAdjustGoodsBillDetailEditActivity.this.finish();
			}
		});
	}
}
