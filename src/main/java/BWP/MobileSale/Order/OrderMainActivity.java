/*
 * Acts as the orders menu. Each of three buttons opens one screen through Utils.ActivityUtil.Go:
 * a new order, the order list or the order profile.
 */
package BWP.MobileSale.Order;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Utils;

import android.os.Bundle;
import android.view.View;

public class OrderMainActivity extends LoginedActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_main);
		findViewById(R.id.Button_Main_OrderEdit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.ActivityUtil.Go(v, OrderEditActivity.class);
			}
		});
		findViewById(R.id.Button_Main_OrderList).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.ActivityUtil.Go(v, OrderListActivity.class);
			}
		});
		findViewById(R.id.Button_Main_OrderProfileSet).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.ActivityUtil.Go(v, OrderSetUserProfileActivity.class);
			}
		});
	}
}
