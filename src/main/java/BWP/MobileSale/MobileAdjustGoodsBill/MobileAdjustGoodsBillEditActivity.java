/*
 * Edits one stock-adjustment bill kept in mDmo. On create, initBillTask asks the server whether
 * the out-date may change, then either loads the bill and its check permission by ID or builds a
 * new bill dated today. Its successUI works out save and delete rights from BillState, wires the
 * controls through initControls, and repaints everything from mDmo with applyToUI. Picker screens
 * (buyers, goods, remark, detail editor) return through onActivityResult, and each handler writes
 * into mDmo and calls applyToUI again. Save and check then reopen this screen with the bill ID so
 * its state is reloaded from the server.
 */
package BWP.MobileSale.MobileAdjustGoodsBill;

import BWP.MobileSale.Config.LoginUserConfig;
import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.SelectBuyerActivity;
import BWP.MobileSale.SelectGoodsActivity;
import BWP.MobileSale.SelectRemarkActivity;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.OnPromptListener;
import BWP.MobileSale.Util.ViewOnClickTask;
import BWP.widget.SelectSimpleAdapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.ManyList;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class MobileAdjustGoodsBillEditActivity extends LoginedActivity {
	/**
	 * Holds the detail row last tapped in the list, set just before the detail editor starts, so
	 * another class can reach the same RpcObject without going through the intent copy.
	 */
	public static RpcObject EditingDetail;
	
	
    /**
     * 0 means a new, unsaved bill, because onCreate defaults the ID extra to 0; Insert replaces it
     * with the server-assigned ID on the first save.
     */
    private long mBillID;
    /**
     * The bill that every handler reads and writes; it is only filled once initBillTask has run,
     * so controls are wired only after that.
     */
    private RpcObject mDmo;
    /**
     * Both save and delete are recomputed from BillState in successUI; mEnableCheck stays false
     * for new bills because only the Load branch asks the server for it.
     */
    private boolean mEnableSave = true;
    boolean mEnableDelete = false;
    boolean mEnableCheck = false;
    /** Whether AdjustOutDate can be changed; when false the date button is disabled.*/
    boolean mEnableLockAdjustOutDate = false;
    private TextView textView_AdjustOutBuyerName;
    private TextView textView_AdjustInBuyerName;
    
    private ListView listView;
    private TextView textViewDetailNum;
    private TextView textViewDetailCount;
    private TextView button_Date;
    private TextView textViewRemark;
    /**
     * Row that applyToUI scrolls to on each repaint; -1 means the last row, and it is updated
     * whenever list scrolling comes to rest.
     */
    private int firstVisiblePosition;
    /**
     * Highlighted row index passed to the adapter; -1 means none, and it is reset whenever rows
     * are removed so it never points past the shifted list.
     */
    private int selectedPosition = -1;
    /**
     * Supplies the stored Username that saveTask compares against the bill's creator.
     */
    private LoginUserConfig config = new LoginUserConfig(this);
    //用于判断当前的保存操作是否成功
    private boolean saveRefused = false;
    /**
     * 根据ID初始化单据
     */
    CallableTask initBillTask = new CallableTask(this, "读取单据中...") {
        // The lock-date flag is fetched first for both new and existing bills because InitDate
        // reads it when wiring the date button.
        @Override
        public Object call() throws Exception {
            {
                String methodName = "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/EnableLockAdjustOutDate";
                mEnableLockAdjustOutDate = (Boolean) RpcFacade.rpcCall(methodName);
            }
            // A positive ID loads the existing bill and its check permission; otherwise a fresh
            // AdjustGoodsBill object is created with today's AdjustOutDate, so the date field is
            // never empty on a new bill.
            if (mBillID > 0) {
                String methodName = "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/Load";
                mDmo = (RpcObject) RpcFacade.rpcCall(methodName, mBillID);
                
                methodName = "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/EnableCheck";
                mEnableCheck = (Boolean) RpcFacade.rpcCall(methodName, mBillID);
            } else {
                mDmo = RpcObject.create("/Sale/Sale/BO/AdjustGoodsBill");
                mDmo.setDate("AdjustOutDate", new Date());
            }
            return null;
        }
        @Override
        protected void successUI() {
            // State 0 is the only editable state: for example a bill in state 1 gets both flags
            // false, which hides save, delete, the pickers and the list's edit listeners.
            mEnableSave = mDmo.getNamedValue("BillState").getValue() == 0;
            mEnableDelete = mDmo.getNamedValue("BillState").getValue() == 0;
            // initControls must run before applyToUI, since applyToUI writes into the views that
            // the Init methods look up.
            initControls();
            applyToUI();
        }
        
    };
    
    /**
     * 删除订单
     */
    ViewOnClickTask deleteTask = new ViewOnClickTask(this, "删除中...") {
        @Override
        public Object call() throws Exception {
            // Deletes by ID only; any unsaved edits in mDmo are simply discarded.
            String methodName = "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/Delete";
            RpcFacade.rpcCall(methodName, mBillID);
            return null;
        }

        @Override
        protected void successUI() {
            // Closes the screen with an empty result intent after telling the user the delete
            // succeeded.
            DialogUtil.Alert(MobileAdjustGoodsBillEditActivity.this, "删除成功");
            Intent intent = new Intent();
            ActivityUtil.Finish(MobileAdjustGoodsBillEditActivity.this, intent);
        }
    };

    /**
     * 审核单据
     */
    ViewOnClickTask checkTask = new ViewOnClickTask(this, "审核中...") {
        @Override
        public Object call() throws Exception {
            String methodName = "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/Check";
            RpcFacade.rpcCall(methodName, mBillID);
            return null;
        }

        @Override
        protected void successUI() {
        	// After checking, this instance finishes and a new one opens with the same ID, so
        	// BillState and the rights derived from it are reloaded from the server.
        	DialogUtil.AutoHiddenAlert(MobileAdjustGoodsBillEditActivity.this, "审核成功");
        	
            finish();
            Intent intent = new Intent();
			intent.putExtra("ID", mBillID);
			intent.setClass(MobileAdjustGoodsBillEditActivity.this, MobileAdjustGoodsBillEditActivity.class);
			startActivityIfNeeded(intent, RequestCode_Open);
        }
    };

    /**
     * 保存订单
     */
    ViewOnClickTask saveTask = new ViewOnClickTask(this, "保存中...") {
        @Override
        public Object call() throws Exception {
        	// The remark is copied from the text view first so that both Update and Insert send
        	// it.
        	mDmo.setString("Remark", textViewRemark.getText().toString());
        	if(mBillID > 0){
        		// An existing bill is updated only when the logged-in Username equals
        		// CreateUser_Name; otherwise saveRefused is set and no server call is made.
        		String userName = config.getStore().getString("Username","");        	
        		if(!userName.equals(mDmo.getString("CreateUser_Name"))){
        			saveRefused = true;
        		}else{
        			String methodName = "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/Update";
                	RpcFacade.rpcCall(methodName, mDmo);
        		}
        	}else{
        		String methodName = "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/Insert";
        		// Insert returns the new bill ID, which is kept so that the reopened screen loads
        		// the saved bill instead of starting a blank one.
        		mBillID = (Long) RpcFacade.rpcCall(methodName, mDmo);
        	}
        	
            return null;
        }

        @Override
        protected void successUI() {
        	// saveRefused picks the outcome: when set, only the error toast shows and the screen stays
        	// open with its edits.
        	if(saveRefused){
        		Toast.makeText(getApplicationContext(), "保存失败，不允许编辑别人的调货单！", 2).show();	
        	}else {
        		Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG).show();
                // Finishing and restarting with the ID reloads the bill, so a freshly inserted
                // bill reopens in existing-bill mode with its title and check rights.
                finish();
                Intent intent = new Intent();
    			intent.putExtra("ID", mBillID);
    			intent.setClass(MobileAdjustGoodsBillEditActivity.this, MobileAdjustGoodsBillEditActivity.class);
    			startActivityIfNeeded(intent, RequestCode_Open);
			}
        }
    };

    /**
     * 将数据绑定到UI
     */
    private void applyToUI() {
        // Guards the repaint: with no bill object the user is told and the screen closes.
        if (mDmo == null) {
            DialogUtil.Alert(this, "当前可编辑的对象为空");
            finish();
            return;
        }

        if (mBillID > 0) {
            // Only saved bills get a title carrying the bill number and its BillState value.
            setTitle(String.format("%s-手机调货单No.%s(%s)", getString(R.string.app_name),mBillID,mDmo.getNamedValue("BillState")));
        }
        textView_AdjustOutBuyerName.setText(mDmo.getString("AdjustOutBuyer_Name"));
        textView_AdjustInBuyerName.setText(mDmo.getString("AdjustInBuyer_Name"));
        button_Date.setText(DateTimeUtil.FormatDate(mDmo.getDate("AdjustOutDate")));
        textViewRemark.setText(mDmo.getString("Remark"));
        
        ManyList details = mDmo.getManyList("OutDetails");
        {
            // Totals are recomputed from scratch on every repaint rather than kept in sync as rows
            // change.
            BigDecimal allMoney = BigDecimal.ZERO;
            BigDecimal allNum = BigDecimal.ZERO;
            for (int i = 0; i < details.size(); i++) {
                RpcObject detail = (RpcObject) details.get(i);
                BigDecimal price = detail.getMoney("Price");
                // Missing price or quantity counts as zero, so half-filled rows still total.
                // Example: Price 2.50 × UnitNum 4 plus a second row with UnitNum 3 and no price
                // gives money 10.00 and quantity 7.
                if (price == null) {
                    price = BigDecimal.ZERO;
                }
                BigDecimal num = detail.getMoney("UnitNum");
                if (num == null) {
                    num = BigDecimal.ZERO;
                }
                allMoney = allMoney.add(price.multiply(num));
                allNum = allNum.add(num);
            }
	        // Shows the row count together with the money total rounded to two decimals, e.g. "2
	        // ￥10.00".
	        textViewDetailCount.setText(String.format("%s ￥%.2f", details.size(), allMoney));
	        textViewDetailNum.setText(String.format("%s", allNum));
        }

        // A new adapter is built on every repaint, binding Goods_Name, UnitNum and Price to the
        // row layout's views.
        SelectSimpleAdapter adapter = new SelectSimpleAdapter(this, details,
                R.layout.return_edit_detail_list_item, new String[] { "Goods_Name", "UnitNum", "Price" }, new int[] {
                        R.id.Goods_Name, R.id.Number, R.id.Price });
        adapter.setSelect(selectedPosition);

        listView.setAdapter(adapter);
        // -1 jumps to the last row, and anything past the end is clamped: with 5 rows a stored 9
        // becomes 4. With no rows it becomes -1.
        if (firstVisiblePosition == -1) {
            firstVisiblePosition = details.size() - 1;
        } else if (firstVisiblePosition > details.size() - 1) {
            firstVisiblePosition = details.size() - 1;
        }
        listView.setSelection(firstVisiblePosition);
    }

    /**
     * 初始化各控件
     */
    private void initControls() {
        // Buttons are wired first, then the list, remark, buyers and date; InitDate sets
        // button_Date, which applyToUI needs.
        InitButtonReturn();
        InitButtonSave();
        InitButtonCheck();
        InitButtonDelete();
        InitListView();
        InitRemark();
        InitBuyer();
        InitDate();
    }
    
    private void InitListView() {
		textViewDetailCount = (TextView) ActivityUtil.Find(this, R.id.AdjustGoodsBill_TextView_DetailCount);//调货明细条数
        textViewDetailNum = (TextView) ActivityUtil.Find(this, R.id.AdjustGoodsBill_TextView_DetailNum);//调货明细数量 
        listView = (ListView) ActivityUtil.Find(this, R.id.Order_ListView);
        
        Button selectGoods = (Button) ActivityUtil.Find(this, R.id.AdjustGoodsBill_Button_SelectGoods);//选择商品按钮
        
        selectGoods.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goods can only be picked once an out buyer and an out date exist, because the
                // goods picker is given both.
                if(mDmo.getLong("AdjustOutBuyer_ID") == null){
                	Toast.makeText(getApplicationContext(), "请先选择调出购货客户！", Toast.LENGTH_LONG).show();
                }else if(mDmo.getDate("AdjustOutDate") == null){
                	Toast.makeText(getApplicationContext(), "请先选择调出时间！", Toast.LENGTH_LONG).show();        	
                }else{
                	Intent intent = new Intent();
                    intent.putExtra("Buyer_ID", mDmo.getLong("AdjustOutBuyer_ID"));
                    // The date goes to the picker as the text shown on the button, not as the Date
                    // value in mDmo.
                    button_Date = (TextView) findViewById(R.id.AdjustGoodsBill_Button_Date);
                    intent.putExtra("Date", button_Date.getText());
                    intent.putExtra("IsOrNotShowSecond",false);
                    intent.setClass(v.getContext(), SelectGoodsActivity.class);

                    startActivityForResult(intent, RequestCode_SelectGoods);
                }
            }
        });
        
        // In read-only mode the select-goods button is hidden and no list listeners are attached,
        // so rows can be neither removed nor edited.
        if(!mEnableSave){
            selectGoods.setVisibility(View.GONE);
        } else {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // A long press offers delete or cancel; only choice 0 changes anything.
                    new AlertDialog.Builder(view.getContext()).setItems(new CharSequence[] { "删除", "取消" },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case 0:
                                        selectedPosition = -1;
                                        // The row is removed by its position and the list
                                        // repainted; the selection is cleared because later
                                        // indices shift down.
                                        mDmo.getManyList("OutDetails").remove(position);
                                        applyToUI();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }).show();
                    return true;
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Records the top row only when scrolling stops, so the next repaint returns
                    // to where the user left off.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // 当不滚动时
                        firstVisiblePosition = listView.getFirstVisiblePosition();
                    }
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                	if(button_Date.getText() == null || button_Date.getText().length() == 0){
                		Toast.makeText(getApplicationContext(), "请先选调出日期！", Toast.LENGTH_LONG).show();	
                		return;
                	}
                    selectedPosition = position;
                    // The tapped row is shared through EditingDetail and also sent as a map copy,
                    // with its position, so ReceiveEditDetail knows which row to update.
                    RpcObject data = mDmo.getManyList("OutDetails").get(position);
                    MobileAdjustGoodsBillEditActivity.EditingDetail=data;
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), MobileAdjustGoodsBillDetailEditActivity.class);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        // Every field except Goods_ConvertMode is copied into the map placed in
                        // the intent extras.
                        if (!entry.getKey().equals("Goods_ConvertMode")) {
                            map.put(entry.getKey(), entry.getValue());
                        }
                    }
                    
                    intent.putExtra("Detail", map);
                    intent.putExtra("Position", position);

                    startActivityForResult(intent, RequestCode_EditDetail);
                    
                }
            });
        }
    }
    
    private void InitDate(){
    	button_Date = (TextView)ActivityUtil.Find(this, R.id.AdjustGoodsBill_Button_Date);
    	// Read-only mode clears the hint and attaches no date listener.
    	if(!mEnableSave) {
    		button_Date.setHint("");
    	} else {
    		// When the server flag is false the date button is disabled, though its listener is
    		// still attached below.
    		if(!mEnableLockAdjustOutDate){
    	    	button_Date.setEnabled(false);
            }
    	    button_Date.setOnClickListener(new View.OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
    	                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
    	                    Calendar calendar = Calendar.getInstance();
    	                    // Calendar months are zero-based, matching the month the picker
    	                    // reports, so the values pass straight through.
    	                    calendar.set(year, month, dayOfMonth);
    	                    // The time part is removed before storing, and the repaint then
    	                    // reformats the button text from mDmo.
    	                    Date date = DateTimeUtil.RemoveTime(calendar.getTime());
    	                    mDmo.setDate("AdjustOutDate", date);
    	                    applyToUI();
    	                }
    	            };
    	            String dateText = button_Date.getText().toString();
    	            // The dialog opens on the date currently shown, parsed from the button text.
    	            Calendar calendar = DateTimeUtil.SafeParseCalendar(dateText);
    	            DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), onDateSetListener,
    	                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    	            datePickerDialog.show();
    	        }
    	    });
    	}
    }

     
    private void InitBuyer(){
    	textView_AdjustOutBuyerName = (TextView)ActivityUtil.Find(this, R.id.AdjustOutBuyerName);
    	Button searchButton = ActivityUtil.FindButton(this, R.id.SelectAdjustOutBuyer);
		if(!mEnableSave){
			searchButton.setVisibility(View.GONE);
		}else{
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The out-buyer picker is given BuyerType and the in-buyer picker
					// UserVsCustomerSet; their separate request codes route each result to its own
					// mDmo fields.
					intent.putExtra("BuyerType", "调出客户");
			        intent.setClass(v.getContext(), SelectBuyerActivity.class);
			        startActivityForResult(intent, RequestCode_SelectOutBuyer);
				}
			});
		}
		
		textView_AdjustInBuyerName = (TextView)ActivityUtil.Find(this, R.id.AdjustInBuyerName);
    	Button searchInButton = ActivityUtil.FindButton(this, R.id.SelectAdjustInBuyer);
		if(!mEnableSave){
			searchInButton.setVisibility(View.GONE);
		}else{
			searchInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("UserVsCustomerSet", false);
			        intent.setClass(v.getContext(), SelectBuyerActivity.class);
			        startActivityForResult(intent, RequestCode_SelectInBuyer);
				}
			});
		}
    }
    
    //备注编辑初始化
    private void InitRemark(){
    	 if(mEnableSave){
    		 // In editable mode the remark view is still looked up, since saveTask and applyToUI
    		 // use it, but it is hidden; the remark comes only from the picker.
    		 textViewRemark = (TextView)ActivityUtil.Find(this, R.id.AdjustGoodsBill_EditText_Remark);
    		 ActivityUtil.Find(this, R.id.AdjustGoodsBill_EditText_Remark).setVisibility(View.GONE);
    		 
    		 Button searchRemarkButton = ActivityUtil.FindButton(this, R.id.AdjustGoodsBill_Button_SelectRemark);
        	 searchRemarkButton.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			Intent intent = new Intent();
        			intent.setClass(v.getContext(), SelectRemarkActivity.class);
        			startActivityForResult(intent, RequestCode_SelectRemark);
				}
        			
        	 });
         } else {
        	 // Read-only mode hides both the remark view and its picker button.
        	 textViewRemark = (TextView)ActivityUtil.Find(this, R.id.AdjustGoodsBill_EditText_Remark);
        	 textViewRemark.setVisibility(View.GONE);
        	 ActivityUtil.FindButton(this, R.id.AdjustGoodsBill_Button_SelectRemark).setVisibility(View.GONE);
         }
    }
   //订单删除按钮初始化
    private void InitButtonDelete(){
    	// Sets the prompt text on deleteTask before it becomes the button's click listener.
    	deleteTask.setPrompt("确定要删除吗?");
        Button buttonDelete = (Button) ActivityUtil.Find(this, R.id.AdjustGoodsBill_Delete);
        // The button is only hidden; the listener is attached either way, so visibility alone
        // keeps delete out of reach.
        if (!mEnableDelete) {
        	buttonDelete.setVisibility(View.GONE);
        }
        buttonDelete.setOnClickListener(deleteTask);
    }
    //订单审核按钮初始化
    private void InitButtonCheck(){
    	Button btnCheck = ActivityUtil.FindButton(this, R.id.AdjustGoodsBill_Check);
        // Shown only when the server allowed checking for an existing bill.
        if (!mEnableCheck) {
            btnCheck.setVisibility(View.GONE);
        }
        btnCheck.setOnClickListener(checkTask);
    }

    //订单保存按钮初始化
    private void InitButtonSave(){
        Button btnSave = ActivityUtil.FindButton(this, R.id.AdjustGoodsBill_Save);
        if (!mEnableSave) {
            btnSave.setVisibility(View.GONE);
        }
        btnSave.setOnClickListener(saveTask);
    }
   //返回按钮初始化
    private void InitButtonReturn(){
    	Button btnReturn = ActivityUtil.FindButton(this, R.id.AdjustGoodsBill_Return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns without saving; edits in mDmo are dropped.
                finish();
            }
        });
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobileadjustgoodsbill_edit);
        // A missing ID extra yields 0, which initBillTask treats as a new bill.
        mBillID = getIntent().getLongExtra("ID", 0);
        // Everything else on the screen waits for this task's successUI.
        initBillTask.execute();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled, so a cancelled picker leaves mDmo unchanged.
        switch (resultCode) {
        case RESULT_OK:
            switch (requestCode) {
            case RequestCode_SelectOutBuyer:
            	ReceiveSelectOutBuyerResult(intent);
                break;
            case RequestCode_SelectGoods:
                ReceiveSelectGoodsResult(intent);
                break;
            case RequestCode_EditDetail:
            	ReceiveEditDetail(intent);
                break;
            case RequestCode_SelectRemark:
            	ReceiveSelectRemarkResult(intent);
            	break;
            case RequestCode_SelectInBuyer:
            	ReceiveSelectInBuyerResult(intent);
                break;
            }
        default:
            break;
        }
    }

    /**
     * Request codes route picker results in onActivityResult; RequestCode_Open is only used when
     * reopening this screen and has no result handler.
     */
    static final int RequestCode_SelectOutBuyer = 1;
    static final int RequestCode_SelectGoods = 2;
    static final int RequestCode_Open = 3;
    static final int RequestCode_EditDetail = 4;
    static final int RequestCode_SelectRemark = 5;
    static final int RequestCode_SelectInBuyer = 6;
    
    //当明细被编辑时
    private void ReceiveEditDetail(Intent intent) {
    	// Only UnitNum is copied back from the edited map into the row at the returned position;
    	// other fields the editor changed are ignored.
    	int position = intent.getIntExtra("Position", -1);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) intent.getSerializableExtra("Detail");
        RpcObject detail = mDmo.getManyList("OutDetails").get(position);
        //将编辑好的内容更新进明细list
        detail.setMoney("UnitNum", (BigDecimal) map.get("UnitNum"));
        applyToUI();
	}
    //当选择框返回时 
    private void ReceiveSelectGoodsResult(Intent intent) {
        // The list's bottom edge is stored as the target row, and applyToUI's clamp caps it at the
        // last row index when it is larger.
        firstVisiblePosition = listView.getBottom();
        Object[] result = (Object[]) intent.getSerializableExtra("Result");
        ManyList details = mDmo.getManyList("OutDetails");
        // Each picked goods map becomes a new OutDetail appended to the list; a row that fails to
        // build is skipped after its stack trace is printed.
        for (Object objectDetail : result) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> d = (HashMap<String, Object>) objectDetail;
            try {
                RpcObject detail = RpcObject.create("/Sale/Sale/BO/AdjustGoodsBill_OutDetail");
                detail.setLong("Goods_ID", (Long) d.get("ID"));
                detail.setString("Goods_Name", (String) d.get("Name"));
                detail.setString("Goods_Code", (String) d.get("Code"));
                detail.setString("Goods_Spell", (String) d.get("Spell"));
                detail.setMoney("UnitNum", (BigDecimal) d.get("Number"));
                detail.setMoney("Price", (BigDecimal) d.get("Price"));
                details.add(detail);
            } catch (JsonRpcException e) {
                e.printStackTrace();
            }
        }
        applyToUI();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	private void ReceiveSelectOutBuyerResult(Intent intent) {
    	// The picker's result map carries the buyer's Name and ID, stored as the out buyer.
    	HashMap map = (HashMap) intent.getSerializableExtra("Result");
    	mDmo.setString("AdjustOutBuyer_Name", (String) map.get("Name"));
        mDmo.setLong("AdjustOutBuyer_ID", (Long) map.get("ID"));
        applyToUI();
    }

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void ReceiveSelectInBuyerResult(Intent intent) {
    	// Same shape as the out-buyer result, stored as the in buyer.
    	HashMap map = (HashMap) intent.getSerializableExtra("Result");
    	mDmo.setString("AdjustInBuyer_Name", (String) map.get("Name"));
        mDmo.setLong("AdjustInBuyer_ID", (Long) map.get("ID"));
        applyToUI();
    }
    
	private void ReceiveSelectRemarkResult(Intent intent) {
        // The remark picker returns a plain string that replaces the current remark.
        String remark = (String) intent.getSerializableExtra("Result");
        mDmo.setString("Remark", remark);
        applyToUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item IDs added here are matched against the constants in onOptionsItemSelected.
        menu.add(Menu.NONE, Option_FindDetail, 0, "查找明细");
        menu.add(Menu.NONE, Option_ClearDetail, 1, "清空明细");
        return super.onCreateOptionsMenu(menu);
    }

    private static final int Option_FindDetail = 0;
    private static final int Option_ClearDetail = 1;
    String detailSearchKey;
    
    /**
     * 查找商品明细
     */
    CallableTask searchDetailTask = new CallableTask(this, "") {
        // Index of the first matching row, or -1 when nothing matched; reset at the start of every
        // search.
        private int searchResult;

        @Override
        public Object call() throws Exception {
            searchResult = -1;
            ManyList details = mDmo.getManyList("OutDetails");
            // Scans in list order, and the first match wins.
            for (int index = 0; index < details.size(); index++) {
                RpcObject detail = (RpcObject) details.get(index);
                if (MatchDetail(detail, detailSearchKey)) {
                    // 匹配成功
                    searchResult = index;
                    break;
                }
            }
            Log.d("OrderEdit", String.format("退货登记单明细搜索结果:%s", searchResult));
            return null;
        }

        // Tests spell, then code, then name with a case-sensitive substring match; for example key
        // "AB" matches a spell of "XABY".
        private boolean MatchDetail(RpcObject detail, String detailSearchKey) {
            {
                String compareText = detail.getString("Goods_Spell");
                if (compareText.contains(detailSearchKey)) {
                    return true;
                }
            }
            {
                String compareText = detail.getString("Goods_Code");
                if (compareText.contains(detailSearchKey)) {
                    return true;
                }
            }
            {
                String compareText = detail.getString("Goods_Name");
                if (compareText.contains(detailSearchKey)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void successUI() {
            // A hit both highlights the row and scrolls to it; a miss only shows a short message.
            if (searchResult >= 0) {
                selectedPosition = searchResult;
                firstVisiblePosition = searchResult;
                applyToUI();
            } else {
                DialogUtil.AutoHiddenAlert(MobileAdjustGoodsBillEditActivity.this, "没有查找到匹配的明细");
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case Option_FindDetail:
            // The entered text is stored in detailSearchKey before the task runs, because the task
            // reads that field instead of taking a parameter.
            DialogUtil.Prompt(this, "存货明细查找", "支持名称编码拼音首字母", "", InputType.TYPE_CLASS_TEXT,
                    new OnPromptListener() {

                        @Override
                        public void OnPrompt(String input) {
                            detailSearchKey = input;
                            searchDetailTask.execute();
                        }

                        @Override
                        public void OnPromptValues(HashMap<String, Object> map) {
                        }
                    });
            break;
        case Option_ClearDetail:
            // After confirmation every detail row is removed and the selection is reset.
            DialogUtil.Confirm(this, "确定要清空明细吗?", "是", "否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	selectedPosition = -1;
                    mDmo.getManyList("OutDetails").clear();                    
                    applyToUI();
                }
            });
            break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
        // Back does not call super; the screen finishes only from the confirm dialog's listener.
        case KeyEvent.KEYCODE_BACK: {
            result = false;
            DialogUtil.Confirm(this, "您按了返回按钮,是否返回?", "是", "否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            break;
        }
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
}
