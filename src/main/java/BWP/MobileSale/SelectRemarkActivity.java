/*
 * Lets the user pick a remark from a server-loaded list or type one, and returns it to the caller
 * as the "Result" extra. onCreate wires the views, then searchTask loads the saved remarks into
 * the spinner. Picking a non-blank entry copies it into the text box and finishes at once.
 * Pressing save first stores the typed text on the server through saveTask and then finishes with
 * that text.
 */
package BWP.MobileSale;

import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.StringUtil;
import BWP.MobileSale.Util.ViewOnClickTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

/**
 * Both the spinner listener and saveTask read textViewRemark, so InitRemark must run before either
 * can fire.
 */
public class SelectRemarkActivity extends LoginedActivity {
	private Spinner filter;
	ArrayAdapter<String> adapter;
	private TextView textViewRemark;

	// 查询备注
	ViewOnClickTask searchTask = new ViewOnClickTask(this, "查询中...") {
		@Override
		public Object call() throws Exception {
			String method = "/Sale/Sale/Rpcs/MobileOrderRemarkRpc/Load";
			// The server returns the remark strings as a list, which becomes the spinner's items.
			List<String> remarks = (List<String>) RpcFacade.rpcCall(method);
			// A blank first item is needed because a Spinner reports its first selection as soon
			// as the adapter is set. With the blank first, that report sets the text to "" and
			// does not finish. Without it, the first remark would be returned before the user
			// chose anything.
			remarks.add(0, "");
			// call builds the adapter, and successUI attaches it to the spinner.
			adapter = new ArrayAdapter<String>(SelectRemarkActivity.this, android.R.layout.simple_spinner_item, remarks);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			return null;
		}

		@Override
		protected void successUI() {
			filter.setAdapter(adapter);
		}
	};

	// 保存备注
	ViewOnClickTask saveTask = new ViewOnClickTask(this, "保存中...") {
		@Override
		public Object call() throws Exception {
			String method = "/Sale/Sale/Rpcs/MobileOrderRemarkRpc/Save";
			// The remark goes in the SearchKey field of a "/Sale/Sale/Rpcs/RpcSearch" object, so
			// the save call uses the same argument shape as the store search.
			RpcObject argument = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
			argument.setString("SearchKey", textViewRemark.getText().toString());
			RpcFacade.rpcCall(method, argument);
			return null;
		}

		@Override
		protected void successUI() {
			Intent intent = new Intent();
			// The text is read again here, so the caller gets exactly what was in the box when the
			// save ended.
			intent.putExtra("Result", textViewRemark.getText().toString());
			ActivityUtil.Finish(SelectRemarkActivity.this, intent);
		}
	};

	private void InitRemark() {
		textViewRemark = (TextView) ActivityUtil.Find(this, R.id.EditText_Remark);
		// The remark box is made visible in code, whatever its visibility in the layout.
		ActivityUtil.Find(SelectRemarkActivity.this, R.id.EditText_Remark).setVisibility(View.VISIBLE);
	}

	/* 筛选框 */
	private void initFilter() {
		filter = (Spinner) ActivityUtil.Find(this, R.id.Spinner_Filter);
		filter.setSelection(-1);
		filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner's first report comes from the blank entry, so v is "" and the box is
				// cleared; picking "Urgent" later sets the box to "Urgent" and returns it.
				String v = filter.getSelectedItem().toString();
				textViewRemark.setText(v);
				// Only a non-blank pick finishes the activity. An empty or null item just fills
				// the box.
				if (!StringUtil.IsNullOrEmpty(v)) {
					Intent intent = new Intent();
					intent.putExtra("Result", filter.getSelectedItem().toString());
					ActivityUtil.Finish(SelectRemarkActivity.this, intent);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.selectremark);
		// Saving goes through saveTask, so the result is only sent back from its successUI.
		ActivityUtil.FindButton(SelectRemarkActivity.this, R.id.Button_Save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTask.execute();
			}
		});

		// This order matters: the text view, then the spinner, then the load. successUI needs
		// filter to be set, and the listener needs textViewRemark.
		InitRemark();
		initFilter();
		searchTask.execute();

	}
}
