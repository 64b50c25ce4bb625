/*
 * Main menu for remain goods, with one button for the edit screen and one for the list screen.
 */
package BWP.MobileSale.RemainGoods;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Utils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RemainGoodsMainActivity extends LoginedActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remaingoods_main);
		
		Button buttonEdit = (Button) findViewById(R.id.Button_Main_RemainGoodsEdit);
		//添加按钮点击监听
		buttonEdit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the edit screen without an ID extra, whereas a row tap in the list screen
				// passes the bill's ID.
				Utils.ActivityUtil.Go(v, RemainGoodsEditActivity.class);				
			}
		});

		Button buttonList = (Button) findViewById(R.id.Button_Main_RemainGoodsList);
		//添加按钮点击监听
		buttonList.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Utils.ActivityUtil.Go(v, RemainGoodsListActivity.class);				
			}
		});

	}
	
	
	
}
