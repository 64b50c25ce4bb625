/*
 * The card-payment menu: the profile button opens the payment profile, the return button closes.
 */
package BWP.MobileSale.ChinaPay;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Utils;

import android.os.Bundle;
import android.view.View;

/**
 * The profile screen opens on top of this menu, which stays open beneath it because nothing here
 * calls finish.
 */
public class ChinaPayMainActivity extends LoginedActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chianpay_main);
		findViewById(R.id.Button_PayProfileSet).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.ActivityUtil.Go(v, SetPayProfileActivity.class);
			}
		});
		findViewById(R.id.Button_Return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish closes only this menu, and Android then shows whichever screen lies below
				// it in the task.
				finish();
			}
		});
	}
}
