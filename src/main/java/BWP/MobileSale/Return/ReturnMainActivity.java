/*
 * Acts as the returns menu. Each of three buttons opens one screen through Utils.ActivityUtil.Go,
 * passing the clicked view: the return editor, the return list or the user profile setting screen.
 */
package BWP.MobileSale.Return;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Utils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ReturnMainActivity extends LoginedActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_main);
		// The buttons are looked up by id in return_main. A missing id leaves a null button, and
		// setting its listener then fails.
		Button buttonReturnEdit = (Button) findViewById(R.id.Button_Main_ReturnEdit);
		buttonReturnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.ActivityUtil.Go(v, ReturnEditActivity.class);
			}
		});
		Button buttonReturnList = (Button) findViewById(R.id.Button_Main_ReturnList);
		buttonReturnList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.ActivityUtil.Go(v, ReturnListActivity.class);
			}
		});
		Button buttonUserSet = (Button) findViewById(R.id.Button_Main_ReturnSetUserProfile);
		buttonUserSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.ActivityUtil.Go(v, ReturnSetUserProfileActivity.class);
			}
		});
	}
}
