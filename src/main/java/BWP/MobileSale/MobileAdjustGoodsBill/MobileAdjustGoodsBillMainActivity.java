/*
 * Entry screen for adjust-goods bills. Each of its three buttons opens another activity through
 * Utils.ActivityUtil.Go: the bill edit screen, the bill list, and the user profile settings. No
 * extras are passed to any of these screens.
 */
package BWP.MobileSale.MobileAdjustGoodsBill;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Utils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MobileAdjustGoodsBillMainActivity extends LoginedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileadjustgoodsbill_main);

		Button buttonEdit = (Button) this.findViewById(R.id.Button_Main_MobileAdjustGoodsBillEdit);
		buttonEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the edit screen without an "ID" extra. The list screen, by contrast,
				// passes the selected bill's "ID" when it opens the same activity.
				Utils.ActivityUtil.Go(view, MobileAdjustGoodsBillEditActivity.class);
			}
		});
		
		Button buttonList = (Button) this.findViewById(R.id.Button_Main_MobileAdjustGoodsBillList);
		buttonList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.ActivityUtil.Go(view, MobileAdjustGoodsBillListActivity.class);
			}
		});
		
		Button buttonUserSet = (Button) this.findViewById(R.id.Button_Main_MobileAdjustGoodsBillSetUserProfile);
		buttonUserSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the screen that stores this user's accounting unit choice for adjust-goods
				// bills.
				Utils.ActivityUtil.Go(view, MobileAdjustGoodsBillSetUserProfileActivity.class);
			}
		});
	}
}
