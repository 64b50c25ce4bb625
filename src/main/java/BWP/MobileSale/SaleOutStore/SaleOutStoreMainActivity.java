/*
 * The sale-out-store menu; its list button opens the user's sale-out-store bills.
 */
package BWP.MobileSale.SaleOutStore;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Utils;

import android.os.Bundle;
import android.view.View;

public class SaleOutStoreMainActivity extends LoginedActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saleoutstore_main);
		// The button is looked up in the saleoutstore_main layout set just above, so this line
		// must stay after setContentView or findViewById finds nothing; v is the clicked button
		// and gives Go its context.
		findViewById(R.id.Button_Main_saleoutstoreList).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.ActivityUtil.Go(v, SaleOutStoreListActivity.class);
			}
		});
	}
}
