/*
 * Lets the user change the quantity of one return line. The caller passes the goods name, the
 * current quantity and the row position. OK hands the edited quantity text and the same position
 * back through ActivityUtil.Finish, while Cancel closes without sending anything back.
 */
package BWP.MobileSale.Return;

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

public class ReturnDetailEditActivity extends LoginedActivity {
	private TextView textViewGoodsName;
	private EditText editTextNumber;
	private int position;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_detail_edit);
		Intent intent = getIntent();
		// Defaults to -1 when the caller sent no position. The value is echoed back unchanged on
		// OK, so the caller can tell which row the new quantity belongs to.
		position = intent.getIntExtra("Position", -1);
		textViewGoodsName = (TextView) ActivityUtil.Find(this,
				R.id.TextView_Goods_Name);
		editTextNumber = (EditText) ActivityUtil.Find(this,
				R.id.EditText_Number);
		textViewGoodsName.setText(StringUtil.ToString(intent
				.getStringExtra("Goods_Name")));
		editTextNumber.setText(StringUtil.ToString(intent
				.getStringExtra("UnitNum")));
		Button buttonOK = (Button) ActivityUtil.Find(this, R.id.Button_OK);
		Button buttonCancel = (Button) ActivityUtil.Find(this,
				R.id.Button_Cancel);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The raw text is returned without parsing, so an empty or non-numeric entry
				// reaches the caller exactly as typed.
				intent.putExtra("UnitNum", editTextNumber.getText().toString());
				intent.putExtra("Position", position);
				ActivityUtil.Finish(ReturnDetailEditActivity.this, intent);
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No intent or result is set here, so the caller receives no UnitNum or Position
				// from a cancel.
				ReturnDetailEditActivity.this.finish();
			}
		});
	}

}
