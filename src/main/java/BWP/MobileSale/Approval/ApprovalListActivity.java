/*
 * The approvals screen. Nothing of the approval work is left in the app, so it only shows its
 * layout and closes on its return button.
 */
package BWP.MobileSale.Approval;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;

import android.os.Bundle;
import android.view.View;

public class ApprovalListActivity extends LoginedActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_list);
		findViewById(R.id.Approval_Button_Return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
