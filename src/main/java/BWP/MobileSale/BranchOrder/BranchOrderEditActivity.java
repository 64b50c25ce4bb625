/*
 * Loads one branch order daily settlement record by ID over JSON-RPC, shows its amounts in labels
 * and edit fields, and writes the edited values back with an update call. onCreate starts
 * initBillTask. Its background call fetches the record into mDmo, and its successUI binds the
 * controls, fills them with applyToUI and hides saving for a non-zero BillState. That order
 * matters because initEditText already reads permission flags from mDmo. While the adjustment
 * field has focus, each edit recomputes the reality-load, loss and today-sale labels, and saving
 * copies every field back into mDmo, sends it, then reopens this screen with the same ID.
 */
package BWP.MobileSale.BranchOrder;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.StringUtil;
import BWP.MobileSale.Util.ViewOnClickTask;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

/**
 * Every view field below stays null until initControls runs inside the load task's successUI, so
 * nothing may touch them before the record has been fetched.
 */
public class BranchOrderEditActivity extends LoginedActivity {
    /**
     * Read-only labels filled by applyToUI; the adjustment watcher rewrites tvShijifahuo, tvSunhao
     * and tvTodaysale, and getFromUi sends those back as RealityLoadMoney, LossMoney and
     * TodaySaleMoney.
     */
    TextView tvBuyername;
    TextView tvDeptname;
    TextView tvBilldate;
    TextView tvTodaymoney;
    TextView tvLeftmoney;
    TextView tvSunhaolv;
    TextView tvSunhao;
    TextView tvShijifahuo;
    TextView tvTodaysale;
    TextView tvYesterdayleftmoney;
    /**
     * Editable amount fields; each maps to one money key of the record in both applyToUI and
     * getFromUi, and initEditText disables those whose CanEdit or IsOrNotEdit flag is false.
     */
    EditText etTiaohuo;
    EditText etYinhangshuaka;
    EditText etTihuojuan;
    EditText etFanli;
    EditText etJiesuandan;
    EditText etXianjin;
    EditText etDzdp;
    EditText etNuomi;
    EditText etShoukuanka;
    EditText etChangduan;
    EditText etMeituanWaimai;
    EditText etBaiduWaimai;
    EditText etEleme;
    EditText etWx;
    EditText etZfb;
    /**
     * Maps to TodayLeftMoney and is subtracted in the today-sale formula, but editing it does not
     * itself trigger a recalculation; only the adjustment field has a watcher.
     */
    EditText etBenrijine;
    EditText etZhidanren;
    EditText etZhaiyao;
    EditText etChuzhika;
    EditText etChangkuan;
    EditText etHuiyuanka;
    EditText etYouhuijuan;
    /**
     * Shown as labels from RemainGoodsMoney and LoadBoxNumber and read back into the same keys on
     * save.
     */
    TextView remainMoney;
    TextView tvLoadBoxNumber;

    /**
     * Box counts are loaded and saved through getMoney and setMoney, so they travel as decimals
     * like the amounts.
     */
    EditText returnBoxNumber;
    EditText emptyBoxNumber;


    Button btnSave;
    Button btnReturn;

    /**
     * Taken from the "ID" extra with default 0; a value of 0 or less means no record, so loading
     * alerts and finishes and saving skips the RPC.
     */
    long mBillId;

    /**
     * The record returned by Load and the same instance later sent to Update; getFromUi mutates it
     * in place rather than building a new object.
     */
    private RpcObject mDmo;

    /**
     * Values captured in applyToUI so that clearing the adjustment can put the computed labels
     * back; each stays BigDecimal.ZERO when the record lacks that key.
     */
    private BigDecimal loadShijiFaHuo = BigDecimal.ZERO;
    private BigDecimal loadBenRiXiaoShou = BigDecimal.ZERO;
    private BigDecimal loadSunHao = BigDecimal.ZERO;

    /**
     * Starts true and is replaced by the loaded BillState; only state 0 keeps the save button
     * visible.
     */
    boolean isUnCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.branchorder_edit);

        mBillId = this.getIntent().getLongExtra("ID", 0);
        // Runs the fetch off the UI thread; controls are bound only in the task's successUI, not
        // here.
        initBillTask.execute();
    }

    /**
     * Only ever hides the save button, never shows it; it must run after initControls so that
     * btnSave is bound.
     */
    private  void  setVisibility()
    {
        if (!isUnCheck)
        {
            btnSave.setVisibility(View.GONE);
        }
    }

    /**
     * 读取单据异步任务
     */
    CallableTask initBillTask = new CallableTask(this, "读取数据中...") {

        @Override
        public Object call() throws Exception {

            if (mBillId > 0) {
                //编辑状态
                String method = "/Sale/BranchOrder/Rpcs/MobileBranchOrderRpc/Load";
                mDmo = (RpcObject) RpcFacade.rpcCall(method, mBillId);
                // BillState 0 counts as editable; any other value makes setVisibility hide the
                // save button.
                isUnCheck = mDmo.getNamedValue("BillState").getValue() ==0;

            } else {
                // No ID means no record to load, so mDmo stays null, which applyToUI checks for.
                DialogUtil.AlertAndFinish(BranchOrderEditActivity.this, "没有传入单据号");
            }
            // The result is unused; the task passes its outcome through mDmo and isUnCheck.
            return null;

        }

        @Override
        protected void successUI() {
            // Order matters: views must be bound before applyToUI writes into them and before
            // setVisibility touches btnSave.
            initControls();
            applyToUI();
            setVisibility();
        }
    };
    /**
     * 保存
     */
    ViewOnClickTask saveTask = new ViewOnClickTask(this, "保存中...") {
        @Override
        public Object call() throws Exception {

            if (mBillId > 0) {
                //编辑状态
                String method = "/Sale/BranchOrder/Rpcs/MobileBranchOrderRpc/Update";
                // Sends the whole mDmo as getFromUi filled it just before execute; the reply is
                // ignored.
                RpcFacade.rpcCall(method,mDmo);
            }

            return null;
        }

        @Override
        protected void successUI() {
            DialogUtil.AutoHiddenAlert(BranchOrderEditActivity.this, "保存成功");
            // After a successful save the screen closes and starts a fresh instance with the same
            // ID, so the values shown afterwards are reloaded from the server rather than kept
            // from this edit.
            BranchOrderEditActivity.this.finish();
            Intent intent = new Intent();
            intent.putExtra("ID",mBillId);
            intent.setClass(BranchOrderEditActivity.this,BranchOrderEditActivity.class);
            BranchOrderEditActivity.this.startActivityIfNeeded(intent,RequestCode_Open);
        }
    };

    /**
     * 初始化控件
     */
    private void initControls() {
        initTextView();
        initEditText();

        btnReturn = (Button)this.findViewById(R.id.branchorder_btnreturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSave = (Button)this.findViewById(R.id.branchorder_btnsave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Runs on the UI thread before the task; a field that is not a valid number
                    // throws NumberFormatException here, the alert shows its message and nothing
                    // is sent.
                    getFromUi();
                    saveTask.execute();
                } catch (Exception e) {
                    DialogUtil.Alert(BranchOrderEditActivity.this,e.getLocalizedMessage());

                }
            }
        });
    }

    private BigDecimal getDecimalValue(TextView tv){
        // Blank text counts as zero; otherwise the text must parse as a decimal, e.g. "12.50"
        // gives 12.50 with scale 2, while "abc" throws.
        return StringUtil.IsNullOrEmpty(tv.getText().toString()) ? BigDecimal.ZERO : new BigDecimal(tv.getText().toString()) ;
    }

    private BigDecimal getDecimalValue(EditText et){
        // Same rule as the TextView overload; which overload runs is decided by the declared type
        // of the argument.
        return StringUtil.IsNullOrEmpty(et.getText().toString()) ? BigDecimal.ZERO : new BigDecimal(et.getText().toString()) ;
    }

    private void getFromUi(){
        // Computed labels are read back exactly as displayed, so the saved values are the ones the
        // adjustment watcher last wrote, already rounded to two places.
        mDmo.setMoney("RealityLoadMoney",getDecimalValue(tvShijifahuo));
        mDmo.setMoney("LossMoney",getDecimalValue(tvSunhao));
        mDmo.setMoney("TodaySaleMoney",getDecimalValue(tvTodaysale));
        mDmo.setMoney("AdjustMoney",getDecimalValue(etTiaohuo));
        mDmo.setMoney("BankCard",getDecimalValue(etYinhangshuaka));
        mDmo.setMoney("GetGoodsTicket",getDecimalValue(etTihuojuan));
        mDmo.setMoney("ReturnMoney",getDecimalValue(etFanli));
        mDmo.setMoney("StatPayMoney",getDecimalValue(etJiesuandan));
        mDmo.setMoney("ReadyMoney",getDecimalValue(etXianjin));
        mDmo.setMoney("WxMoney",getDecimalValue(etWx));
        mDmo.setMoney("ZfbMoney",getDecimalValue(etZfb));
        mDmo.setMoney("DzdpMoney",getDecimalValue(etDzdp));
        mDmo.setMoney("Nuomi",getDecimalValue(etNuomi));
        mDmo.setMoney("Shoukuanka",getDecimalValue(etShoukuanka));
        mDmo.setMoney("Changduan",getDecimalValue(etChangduan));
        mDmo.setMoney("MeituanWaimai",getDecimalValue(etMeituanWaimai));
        mDmo.setMoney("BaiduWaimai",getDecimalValue(etBaiduWaimai));
        mDmo.setMoney("Eleme",getDecimalValue(etEleme));
        mDmo.setMoney("TodayLeftMoney",getDecimalValue(etBenrijine));
        mDmo.setMoney("MoneyCard",getDecimalValue(etChuzhika));
        mDmo.setMoney("LongMoney",getDecimalValue(etChangkuan));
        mDmo.setMoney("MembershipCard",getDecimalValue(etHuiyuanka));
        mDmo.setMoney("Coupons",getDecimalValue(etYouhuijuan));
        mDmo.setMoney("EmptyBoxNumber",getDecimalValue(emptyBoxNumber));
        mDmo.setMoney("LoadBoxNumber",getDecimalValue(tvLoadBoxNumber));
        mDmo.setMoney("RemainGoodsMoney",getDecimalValue(remainMoney));
        mDmo.setMoney("ReturnBoxNumber",getDecimalValue(returnBoxNumber));
        // Text fields are stored as typed, empty strings included.
        mDmo.setString("CreateBillUser",etZhidanren.getText().toString());
        mDmo.setString("Remark",etZhaiyao.getText().toString());

    }

    private void initTextView(){
        tvBuyername = (TextView)this.findViewById(R.id.branchorder_buyername);
        tvDeptname = (TextView)this.findViewById(R.id.branchorder_deptname);
        tvBilldate = (TextView)this.findViewById(R.id.branchorder_billdate);
        tvTodaymoney = (TextView)this.findViewById(R.id.branchorder_todaymoney);
        tvLeftmoney = (TextView)this.findViewById(R.id.branchorder_leftmoney);
        tvSunhaolv = (TextView)this.findViewById(R.id.branchorder_sunhaolv);
        tvSunhao = (TextView)this.findViewById(R.id.branchorder_sunhao);
        tvShijifahuo = (TextView)this.findViewById(R.id.branchorder_shijifahuo);
        tvTodaysale = (TextView)this.findViewById(R.id.branchorder_todaysale);
        tvYesterdayleftmoney = (TextView)this.findViewById(R.id.branchorder_yestodayleftmoney);
        // Bound with the labels because both are only displayed here, yet getFromUi still reads
        // them back on save.
        tvLoadBoxNumber = (TextView)this.findViewById(R.id.branchorder_edit_LoadBoxNumber);
        remainMoney = (TextView)this.findViewById(R.id.branchorder_edit_RemainMoney);
    }

    private void initEditText(){
        etTiaohuo = (EditText)this.findViewById(R.id.branchorder_edit_tiaohuo);

        // With the flag false the field is disabled and no watcher is attached, so the computed
        // labels always keep their loaded values.
        if (!mDmo.getBoolean("IsOrNotEditAdjustMoney"))
        {
            etTiaohuo.setEnabled(false);
        }
        else{
            etTiaohuo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // applyToUI also calls setText on this field, which fires the watcher;
                    // requiring focus is what stops the initial fill from recomputing the labels.
                    try {
                        //如果获得焦点
                        if (etTiaohuo.hasFocus()) {
                            //调货为空时恢复载入时的值
                            if (s == null || StringUtil.IsNullOrEmpty(s.toString())  || s.toString().equals("-")|| s.toString().equals("+")) {

                                // Empty text or a lone sign cannot be parsed yet, so instead of
                                // computing, the labels go back to the values captured at load;
                                // any of them still equal to the BigDecimal.ZERO default is left
                                // as it is.
                                if(loadShijiFaHuo!=BigDecimal.ZERO)
                                {
                                    tvShijifahuo.setText(loadShijiFaHuo.toString());
                                }
                                if(loadSunHao!=BigDecimal.ZERO)
                                {
                                    tvSunhao.setText(loadSunHao.toString());
                                }
                                if(loadBenRiXiaoShou!=BigDecimal.ZERO)
                                {
                                    tvTodaysale.setText(loadBenRiXiaoShou.toString());
                                }
                                // Skips the calculation below, which would throw on such text.
                                return;
                            }


                            //本日发货额
                            BigDecimal 本日发货 = BigDecimal.ZERO;
                            if (!StringUtil.IsNullOrEmpty(tvTodaymoney.getText().toString())) {
                                // Both base amounts are rounded to two places half-up before
                                // summing.
                                本日发货 = new BigDecimal((String) tvTodaymoney.getText()).setScale(2,BigDecimal.ROUND_HALF_UP);
                            }

                            //昨日剩货额
                            BigDecimal 昨日余额 = BigDecimal.ZERO;
                            if (!StringUtil.IsNullOrEmpty(tvYesterdayleftmoney.getText().toString())) {
                                昨日余额 = new BigDecimal((String) tvYesterdayleftmoney.getText()).setScale(2,BigDecimal.ROUND_HALF_UP);
                            }
                            //实际发货=调货+昨日余额+本日发货
                            BigDecimal 实际发货 = new BigDecimal(s.toString()).add(
                                    昨日余额).add(本日发货).setScale(2, BigDecimal.ROUND_HALF_UP);
                            // Example: adjustment 10, today load 100.00 and yesterday left 20.00
                            // give 10 + 20.00 + 100.00 = 130.00.
                            tvShijifahuo.setText("" + 实际发货.setScale(2, BigDecimal.ROUND_HALF_UP));

                            //损耗额=（调货后本日发货额）×损耗率
                            BigDecimal 损耗 = BigDecimal.ZERO;
                            // When the rate label is blank the loss stays zero for the sale
                            // formula while the loss label keeps its previous text.
                            if (!StringUtil.IsNullOrEmpty(tvSunhaolv.getText().toString())) {
                                // Uses the unrounded today-load text plus the adjustment text,
                                // times the rate: (100 + 10) × 0.05 = 5.50. An empty today-load
                                // label fails to parse here and is reported by the catch below.
                                损耗 = new BigDecimal(tvTodaymoney.getText().toString()).add(new BigDecimal(etTiaohuo.getText().toString()))
                                        .multiply(new BigDecimal(tvSunhaolv.getText().toString()));
                                tvSunhao.setText(损耗.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                            }

                            //摊点剩货额
                            BigDecimal 摊点剩货 = BigDecimal.ZERO;
                            if (!StringUtil.IsNullOrEmpty(tvLeftmoney.getText().toString())) {
                                // The left amount is used as displayed, without rounding.
                                摊点剩货 = new BigDecimal(tvLeftmoney.getText().toString());
                            }

                            //本日销售额=实际发货-摊点剩货-损耗额-本日库存额
                            BigDecimal 本日库存额 = BigDecimal.ZERO;
                            if (!StringUtil.IsNullOrEmpty(etBenrijine.getText().toString())) {
                                本日库存额 = new BigDecimal(etBenrijine.getText().toString());
                            }
                            // Loss is rounded before subtracting so the sale agrees with the shown
                            // loss; continuing the example with left 8 and stock 15: 130.00 − 8 −
                            // 5.50 − 15 = 101.50.
                            BigDecimal 本日销售 = 实际发货.subtract(摊点剩货).subtract(损耗.setScale(2, BigDecimal.ROUND_HALF_UP)).subtract(本日库存额);
                            tvTodaysale.setText(本日销售.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        }
                    }catch (Exception ex)
                    {
                        // Any parse failure, such as "1.2.3", raises an alert for every text
                        // change that still fails, and the labels keep whatever they last showed.
                        DialogUtil.Alert(BranchOrderEditActivity.this,ex.getMessage());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        etYinhangshuaka = (EditText)this.findViewById(R.id.branchorder_edit_yinhangshuaka);
        etTihuojuan = (EditText)this.findViewById(R.id.branchorder_edit_tihuojuan);
        etFanli = (EditText)this.findViewById(R.id.branchorder_edit_fanli);
        etJiesuandan = (EditText)this.findViewById(R.id.branchorder_edit_jiesuandan);
        etXianjin = (EditText)this.findViewById(R.id.branchorder_edit_xianjin);
        etDzdp = (EditText)this.findViewById(R.id.branchorder_edit_dzdp);
        etWx = (EditText)this.findViewById(R.id.branchorder_edit_wx);
        etZfb = (EditText)this.findViewById(R.id.branchorder_edit_zfb);
        etNuomi = (EditText)this.findViewById(R.id.branchorder_edit_Nuomi);
        etShoukuanka = (EditText)this.findViewById(R.id.branchorder_edit_Shoukuanka);
        etChangduan = (EditText)this.findViewById(R.id.branchorder_edit_Changduan);
        etMeituanWaimai = (EditText)this.findViewById(R.id.branchorder_edit_MeituanWaimai);
        etBaiduWaimai = (EditText)this.findViewById(R.id.branchorder_edit_BaiduWaimai);
        etEleme = (EditText)this.findViewById(R.id.branchorder_edit_Eleme);

        // Each platform amount is disabled when its CanEdit flag is false; applyToUI and getFromUi
        // still write and read disabled fields, so a loaded value is saved back unchanged.
        if(!mDmo.getBoolean("CanEditNuomi")){
            etNuomi.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditShoukuanka")){
            etShoukuanka.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditChangduan")){
            etChangduan.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditMeituanWaimai")){
            etMeituanWaimai.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditBaiduWaimai")){
            etBaiduWaimai.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditEleme")){
            etEleme.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditReadyMoney")){
            etXianjin.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditWxMoney")){
            etWx.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditZfbMoney")){
            etZfb.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditDzdpMoney")){
            etDzdp.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditBankCard")){
            etYinhangshuaka.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditGetGoodsTicket")){
            etTihuojuan.setEnabled(false);
        }
        etBenrijine = (EditText)this.findViewById(R.id.branchorder_edit_benrijine);

        // The stock field has its own flag, and the watcher reads it whether or not it is enabled.
        if(!mDmo.getBoolean("IsOrNotEditTodayLeftMoney")){
            etBenrijine.setEnabled(false);
        }

        etZhidanren = (EditText)this.findViewById(R.id.branchorder_edit_zhidanren);
        etZhaiyao = (EditText)this.findViewById(R.id.branchorder_edit_zhaiyao);
        etChuzhika = (EditText)this.findViewById(R.id.branchorder_edit_chuzhika);
        etChangkuan = (EditText)this.findViewById(R.id.branchorder_edit_changkuan);
        etHuiyuanka = (EditText)this.findViewById(R.id.branchorder_edit_huiyuanka);
        etYouhuijuan = (EditText)this.findViewById(R.id.branchorder_edit_youhuijuan);

        returnBoxNumber = (EditText)this.findViewById(R.id.ranchorder_edit_ReturnBoxNumber);
        emptyBoxNumber = (EditText)this.findViewById(R.id.branchorder_edit_EmptyBoxNumber);


        // Same rule for the card, long-money, membership and coupon fields, which are bound above
        // after the stock field.
        if(!mDmo.getBoolean("CanEditMoneyCard")){
            etChuzhika.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditLongMoney")){
            etChangkuan.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditMembershipCard")){
            etHuiyuanka.setEnabled(false);
        }
        if(!mDmo.getBoolean("CanEditCoupons")){
            etYouhuijuan.setEnabled(false);
        }
    }

    /**
     * 从Dmo对象应用到UI
     */
    private void applyToUI() {
        // Without a record there is nothing to show, so the screen alerts and closes before any
        // view is filled.
        if (mDmo == null) {
            DialogUtil.Alert(this,"当前可编辑的对象为空");
            this.finish();
            return;
        }

        // The title carries the bill ID.
        setTitle(String.format("门店日结No.%s", mBillId));

        tvBuyername.setText(mDmo.getString("Buyer_Name"));
        tvDeptname.setText(mDmo.getString("Dept_Name"));

        //单据日期
        Calendar cnow = Calendar.getInstance();
        cnow.setTime(mDmo.getDate("BillDate"));
        // The format, parse and format round trip gives the text DateTimeUtil produces for that
        // day.
        Date now;
        try {
            now = DateTimeUtil.ParseDate(DateTimeUtil
                    .FormatDate(cnow));
            tvBilldate.setText(DateTimeUtil.FormatDate(now));
        } catch (ParseException e) {
            // On a parse failure only the stack trace is printed and the date label is not set.
            e.printStackTrace();
        }

        // Each key is checked for null before display; a missing value leaves the view's current
        // text and, for the three computed labels, leaves the load-time value at ZERO.
        if (mDmo.getMoney("TodayLoadMoney") != null) {
            tvTodaymoney.setText(mDmo.getMoney("TodayLoadMoney").toString());
        }

        if (mDmo.getMoney("LeftMoney") != null) {
            tvLeftmoney.setText(mDmo.getMoney("LeftMoney").toString());
        }
        if (mDmo.getDecimal("LossRate") != null) {
            tvSunhaolv.setText(mDmo.getDecimal("LossRate").toString());
        }
        if (mDmo.getMoney("LossMoney") != null) {
            tvSunhao.setText(mDmo.getMoney("LossMoney").toString());
            // Captured together with the display so that emptying the adjustment field can put
            // this value back.
            loadSunHao = mDmo.getMoney("LossMoney");
        }
        if (mDmo.getMoney("RealityLoadMoney") != null) {
            tvShijifahuo.setText(mDmo.getMoney("RealityLoadMoney").toString());
            loadShijiFaHuo = mDmo.getMoney("RealityLoadMoney");
        }
        if (mDmo.getMoney("TodaySaleMoney") != null) {
            tvTodaysale.setText(mDmo.getMoney("TodaySaleMoney").toString());
            loadBenRiXiaoShou = mDmo.getMoney("TodaySaleMoney");
        }
        if (mDmo.getMoney("YesterdayLeftMoney") != null) {
            tvYesterdayleftmoney.setText(mDmo.getMoney("YesterdayLeftMoney")
                    .toString());
        }

        // Setting this field also passes through the watcher attached in initEditText when the
        // field is editable.
        if (mDmo.getMoney("AdjustMoney") != null) {
            etTiaohuo.setText(mDmo.getMoney("AdjustMoney")
                    .toString());
        }
        if (mDmo.getMoney("BankCard") != null) {
            etYinhangshuaka.setText(mDmo.getMoney("BankCard")
                    .toString());
        }
        if (mDmo.getMoney("GetGoodsTicket") != null) {
            etTihuojuan.setText(mDmo.getMoney("GetGoodsTicket")
                    .toString());
        }
        if (mDmo.getMoney("ReturnMoney") != null) {
            etFanli.setText(mDmo.getMoney("ReturnMoney")
                    .toString());
        }
        if (mDmo.getMoney("StatPayMoney") != null) {
            etJiesuandan.setText(mDmo.getMoney("StatPayMoney")
                    .toString());
        }

        if (mDmo.getMoney("ReadyMoney") != null) {
            etXianjin.setText(mDmo.getMoney("ReadyMoney")
                    .toString());
        }
        if (mDmo.getMoney("WxMoney") != null) {
            etWx.setText(mDmo.getMoney("WxMoney")
                    .toString());
        }
        if (mDmo.getMoney("ZfbMoney") != null) {
            etZfb.setText(mDmo.getMoney("ZfbMoney")
                    .toString());
        }
        if (mDmo.getMoney("DzdpMoney") != null) {
            etDzdp.setText(mDmo.getMoney("DzdpMoney")
                    .toString());
        }
        if (mDmo.getMoney("Nuomi") != null) {
            etNuomi.setText(mDmo.getMoney("Nuomi")
                    .toString());
        }
        if (mDmo.getMoney("Shoukuanka") != null) {
            etShoukuanka.setText(mDmo.getMoney("Shoukuanka")
                    .toString());
        }
        if (mDmo.getMoney("Changduan") != null) {
            etChangduan.setText(mDmo.getMoney("Changduan")
                    .toString());
        }
        if (mDmo.getMoney("MeituanWaimai") != null) {
            etMeituanWaimai.setText(mDmo.getMoney("MeituanWaimai")
                    .toString());
        }
        if (mDmo.getMoney("BaiduWaimai") != null) {
            etBaiduWaimai.setText(mDmo.getMoney("BaiduWaimai")
                    .toString());
        }
        if (mDmo.getMoney("Eleme") != null) {
            etEleme.setText(mDmo.getMoney("Eleme")
                    .toString());
        }
        if (mDmo.getMoney("TodayLeftMoney") != null) {
            etBenrijine.setText(mDmo.getMoney("TodayLeftMoney")
                    .toString());
        }

        if (mDmo.getMoney("MoneyCard") != null) {
            etChuzhika.setText(mDmo.getMoney("MoneyCard")
                    .toString());
        }
        if (mDmo.getMoney("LongMoney") != null) {
            etChangkuan.setText(mDmo.getMoney("LongMoney")
                    .toString());
        }
        if (mDmo.getMoney("Coupons") != null) {
            etYouhuijuan.setText(mDmo.getMoney("Coupons")
                    .toString());
        }
        if (mDmo.getMoney("MembershipCard") != null) {
            etHuiyuanka.setText(mDmo.getMoney("MembershipCard")
                    .toString());
        }

        // Box counts come through getMoney just like the amounts.
        if (mDmo.getMoney("LoadBoxNumber") != null) {
            tvLoadBoxNumber.setText(mDmo.getMoney("LoadBoxNumber")
                    .toString());
        }
        if (mDmo.getMoney("RemainGoodsMoney") != null) {
            remainMoney.setText(mDmo.getMoney("RemainGoodsMoney")
                    .toString());
        }
        if (mDmo.getMoney("ReturnBoxNumber") != null) {
            returnBoxNumber.setText(mDmo.getMoney("ReturnBoxNumber")
                    .toString());
        }
        if (mDmo.getMoney("EmptyBoxNumber") != null) {
            emptyBoxNumber.setText(mDmo.getMoney("EmptyBoxNumber")
                    .toString());
        }



        // The maker and remark strings are set without the null check used for the money keys.
        etZhidanren.setText(mDmo.getString("CreateBillUser"));
        etZhaiyao.setText(mDmo.getString("Remark"));
    }

    /**
     * Request code passed to startActivityIfNeeded when the screen reopens itself after a save.
     */
    static final int RequestCode_Open = 3;
}
