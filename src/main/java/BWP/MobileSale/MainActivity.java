/*
 * Home screen shown after login. onCreate first asks the server, one RPC per module, which modules
 * the user may use, then builds a clickable icon per module and lays out only the enabled ones in
 * rows of four over a background image. Each icon opens its module's activity; the change-password
 * icon builds a three-field dialog whose confirm button runs changePasswordTask, which reads those
 * fields. initRoles must run before mainLayout reads the enable flags, and initImageButton before
 * mainLayout wraps the image fields.
 */
package BWP.MobileSale;

import BWP.MobileSale.Approval.ApprovalListActivity;
import BWP.MobileSale.BranchOrder.BranchOrderMainActivity;
import BWP.MobileSale.BreedLog.BreedLogListActivity;
import BWP.MobileSale.ChinaPay.ChinaPayMainActivity;
import BWP.MobileSale.MobileAdjustGoodsBill.MobileAdjustGoodsBillMainActivity;
import BWP.MobileSale.Order.OrderMainActivity;
import BWP.MobileSale.RemainGoods.RemainGoodsMainActivity;
import BWP.MobileSale.Return.ReturnMainActivity;
import BWP.MobileSale.SaleOutStore.SaleOutStoreMainActivity;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DialogUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;

public class MainActivity extends LoginedActivity {

	Button btnOrder = null;// 手机订单
	Button btnReturn = null;// 退货登记
	Button btnQuote = null;// 报价
	Button btnChangePwd = null;// 修改密码
	/**
	 * Flags default to false so a module whose RPC fails stays hidden; enableUserMessage is never
	 * queried and so always shows its icon.
	 */
	boolean enableSaleOrder = false;// 使能：手机订单功能，false表示用户没有此权限
	boolean enableMobileAdjustGoodsBill = false;// 使能：手机调货单功能,false表示用户没有此权限
	boolean enableSaleXiWang = false;// 使能：销售留货单功能,false表示用户没有此权限
	boolean enableReturn = false;// 使能：退货登记功能
	boolean enableBranchOrder = false;// 使能：门店日结功能
	boolean enableSaleOutStore = false;// 使能：销售出库功能
	boolean enableChinaPay = false;// 收付捷支付使能
	boolean enableUserMessage = true;// 使能：用户消息

	/**
	 * call() rejects mismatched new passwords by throwing before any server call, then sends the
	 * old and new password to the ChangePassword RPC; successUI reports success in an alert.
	 */
	CallableTask changePasswordTask = new CallableTask(this, "修改密码中") {

		@Override
		public Object call() throws Exception {
			// Reads the EditText fields that the change-password click handler assigns, so the
			// task depends on that dialog having been built first.
			if (!newInput.getText().toString()
					.equals(newInputR.getText().toString()))
				throw new Exception("二次输入的新密码不同");

			String method = "/MainSystem/MainSystem/Rpcs/UserRpc/ChangePassword";
			RpcFacade.rpcCall(method, oldInput.getText().toString(), newInput
					.getText().toString());

			return null;
		}

		@Override
		protected void successUI() {
			DialogUtil.Alert(MainActivity.this, "您的密码修改成功");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Must complete before mainLayout() below, which copies these flags into the icon
			// list.
			initRoles();
		} catch (JsonRpcException e) {

			e.printStackTrace();
		}

		initImageButton();
		setContentView(mainLayout());
	}

	/**
	 * Each flag query has its own catch, so one failed RPC leaves only that flag false and the
	 * remaining queries still run.
	 */
	private void initRoles() throws JsonRpcException {
		// OrderEnable
		String method = "/Sale/Sale/Rpcs/MobileSaleClientRpc/OrderEnable";
		try {
			// A null or non-Boolean RPC result fails the cast or unboxing; the exception is caught
			// and the module stays disabled.
			enableSaleOrder = (Boolean) RpcFacade.rpcCall(method);
		} catch (Exception ex) {

		}

		// 使能：手机调货单
		method = "/Sale/Sale/Rpcs/MobileSaleClientRpc/MobileAdjustGoodsBillEnable";
		try {
			enableMobileAdjustGoodsBill = (Boolean) RpcFacade.rpcCall(method);
		} catch (Exception e) {

		}

		// 使能：退货登记
		try {
			method = "/Sale/Sale/Rpcs/MobileSaleClientRpc/ReturnEnable";
			enableReturn = (Boolean) RpcFacade.rpcCall(method);
		} catch (Exception e) {

		}

		// 使能：门店日结

		try {
			method = "/Sale/Sale/Rpcs/MobileSaleClientRpc/BranchOrderEnable";
			enableBranchOrder = (Boolean) RpcFacade.rpcCall(method);
		} catch (Exception e) {

		}

		// 使能：销售留货单
		try {
			method = "/Sale/Sale/Rpcs/MobileSaleClientRpc/SaleXiWangEnable";
			enableSaleXiWang = (Boolean) RpcFacade.rpcCall(method);
		} catch (Exception ex) {

		}

		// 使能：销售出库
		try {
			method = "/Sale/Sale/Rpcs/MobileSaleClientRpc/SaleOutStoreEnable";
			enableSaleOutStore = (Boolean) RpcFacade.rpcCall(method);
		} catch (Exception ex) {

		}

		// 使能：收付捷支付
		try {
			// This flag comes from a different RPC service path than the others.
			method = "/Sale/SaleExportBase/ChinaPayRpc/ChinaPayEnable";
            enableChinaPay = (Boolean) RpcFacade.rpcCall(method);
		} catch (Exception ex) {

		}
	}

	ImageView imageOrder = null;
	ImageView imageMobileAdjustGoodsBill = null;
	ImageView imageRemainGoods = null;
	ImageView imageReturn = null;
	ImageView imageRijie = null;
	ImageView imageApproval = null;
	ImageView imageBreedLog = null;
	ImageView imageChangepwd = null;
	ImageView imageUserMessage = null;
	ImageView imageSaleOutStore = null;
	ImageView imageChinaPay = null;

	private void initImageButton() {
		imageOrder = new ImageView(this);
		// This icon and the adjust-goods icon set the same order drawable as a background, while
		// the other icons use setImageResource.
		Drawable dr = getResources().getDrawable(R.drawable.order);
		imageOrder.setBackgroundDrawable(dr);
		imageOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.ActivityUtil.Go(MainActivity.this,
						OrderMainActivity.class);
			}
		});

		// 销售出库
		imageSaleOutStore = new ImageView(this);
		imageSaleOutStore.setImageResource(R.drawable.outstore);
		imageSaleOutStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.ActivityUtil.Go(MainActivity.this,
						SaleOutStoreMainActivity.class);

			}
		});
        // 收付捷支付
        imageChinaPay = new ImageView(this);
        imageChinaPay.setImageResource(R.drawable.pay);
        imageChinaPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ActivityUtil.Go(MainActivity.this,
                        ChinaPayMainActivity.class);

            }
        });

		// 手机调货单
		imageMobileAdjustGoodsBill = new ImageView(this);
		Drawable dr2 = getResources().getDrawable(R.drawable.order);
		imageMobileAdjustGoodsBill.setBackgroundDrawable(dr2);
		imageMobileAdjustGoodsBill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.ActivityUtil.Go(MainActivity.this,
						MobileAdjustGoodsBillMainActivity.class);

			}
		});

		// 退货登记
		imageReturn = new ImageView(this);
		imageReturn.setImageResource(R.drawable.returnrecord);
		imageReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.ActivityUtil.Go(MainActivity.this,
						ReturnMainActivity.class);
			}
		});

		// 门店留货单
		imageRemainGoods = new ImageView(this);
		imageRemainGoods.setImageResource(R.drawable.remaingoods);
		imageRemainGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.ActivityUtil.Go(MainActivity.this,
						RemainGoodsMainActivity.class);
			}
		});

		// 日结
		imageRijie = new ImageView(this);
		imageRijie.setImageResource(R.drawable.rijie);
		imageRijie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.ActivityUtil.Go(MainActivity.this,
						BranchOrderMainActivity.class);
			}
		});

        // Reuses the breedlog drawable, so this icon looks the same as the breed-log one.
        imageUserMessage =new ImageView(this);
        imageUserMessage.setImageResource(R.drawable.breedlog);
        imageUserMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ActivityUtil.Go(MainActivity.this, UserMessageActivity.class);
            }
        });
		// 审批
		imageApproval = new ImageView(this);
		imageApproval.setImageResource(R.drawable.approval);
		imageApproval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.ActivityUtil.Go(MainActivity.this,
						ApprovalListActivity.class);
			}
		});

		// 育种
		imageBreedLog = new ImageView(this);
		imageBreedLog.setImageResource(R.drawable.breedlog);
		imageBreedLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.ActivityUtil.Go(MainActivity.this,
						BreedLogListActivity.class);
			}
		});

		// 修改密码
		imageChangepwd = new ImageView(this);
		imageChangepwd.setImageResource(R.drawable.changepwd);
		imageChangepwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fresh fields are created on each click and stored in members so
				// changePasswordTask can read their text after the dialog's confirm button is
				// pressed.
				LinearLayout layout = new LinearLayout(MainActivity.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				oldInput = new EditText(MainActivity.this);
				oldInput.setHint("旧的密码");
				oldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				newInput = new EditText(MainActivity.this);
				newInput.setHint("新的密码");
				newInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				newInputR = new EditText(MainActivity.this);
				newInputR.setHint("确认新密码");
				newInputR.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				layout.addView(oldInput);
				layout.addView(newInput);
				layout.addView(newInputR);

				new AlertDialog.Builder(MainActivity.this).setTitle("修改密码")
						.setView(layout)
						.setPositiveButton("修改", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs the task with whatever the three fields hold at the moment
								// of the click.
								changePasswordTask.execute();
							}

						}).setNegativeButton("取消", null).show();
				return;
			}

		});
	}

	private EditText newInput;
	private EditText newInputR;
	private EditText oldInput;

	private LinearLayout mainLayout() {
		LinearLayout layout = GetVLayoutWithBackground();

		// Array order is display order; disabled entries are skipped, and change password is
		// always passed true, so at least one row is always built.
		AddImageButtons(
				layout,
				new ImageViewIcon[] {
						new ImageViewIcon(imageOrder, "手机订单", enableSaleOrder),
						new ImageViewIcon(imageSaleOutStore, "销售出库",
								enableSaleOutStore),
						new ImageViewIcon(imageReturn, "退货登记", enableReturn),
						new ImageViewIcon(imageRijie, "门店日结", enableBranchOrder),
						new ImageViewIcon(imageMobileAdjustGoodsBill,
                                "手机调货单", enableMobileAdjustGoodsBill),
                        new ImageViewIcon(imageRemainGoods, "门店留货单",
                                enableSaleXiWang),
                        new ImageViewIcon(imageChinaPay, "收付捷支付",
                                enableChinaPay),
						new ImageViewIcon(imageUserMessage, "用户消息",
								enableUserMessage),
                        new ImageViewIcon(imageChangepwd, "修改密码", true) });
		return layout;
	}

	private void AddImageButtons(LinearLayout layout,
			ImageViewIcon[] imageViews) {
		// Lays enabled icons into rows of max = 4: count returns to 0 after four, which starts a
		// new row, so six enabled icons give rows of 4 and 2.
		int count = 0;
        int max=4;
		LinearLayout lineLayout = null;
		for (int i = 0; i < imageViews.length; i++) {
			if (!imageViews[i].Enable)
				continue;
			if (count == max)
				count = 0;

			if (count == 0) {
				lineLayout = GetHLayout();
                // An empty TextView before each row spaces the rows apart vertically.
                TextView view1 = new TextView(this);
                layout.addView(view1);
				layout.addView(lineLayout);
            }

			// lineLayout is non-null here because the first enabled icon has count 0 and creates
			// the first row.
			lineLayout.addView(ImageAndTextView(imageViews[i].imageView,
					imageViews[i].imageViewName));
			count++;
		}

	}

	private LinearLayout GetHLayout() {
		LinearLayout hLayout = new LinearLayout(this);
		hLayout.setOrientation(LinearLayout.HORIZONTAL);
		hLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

		// An invisible text view as each row's first child keeps its space, pushing the row's
		// first icon away from the left edge.
		TextView view = new TextView(this);
		view.setText("zha");
		view.setVisibility(View.INVISIBLE);
		hLayout.addView(view);
		return hLayout;
	}

	private LinearLayout GetVLayoutWithBackground() {
		LinearLayout vLayout = new LinearLayout(this);
		vLayout.setOrientation(LinearLayout.VERTICAL);
		vLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		vLayout.setBackgroundResource(R.drawable.bg2);
		return vLayout;
	}

	private LinearLayout ImageAndTextView(ImageView image, String text) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView view = new TextView(this);
		// Leading spaces shift the label under its icon.
		view.setText("  " + text);
		layout.addView(image);
		layout.addView(view);
		return layout;
	}

	/**
	 * Bundles an icon with its label and whether AddImageButtons should place it.
	 */
	class ImageViewIcon {
		public ImageViewIcon(ImageView image, String text, Boolean enable) {
			imageView = image;
			imageViewName = text;
			Enable = enable;
		}

		ImageView imageView;
		String imageViewName;
		Boolean Enable;
	}
}
