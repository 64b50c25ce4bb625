/*
 * Lets the user search goods, mark several of them, and enter a quantity, price, secondary
 * quantity, batch number and remark for each, then hands the marked goods back to the calling
 * screen. onCreate reads the order context from the Intent and wires the list, buttons and
 * searches. searchTask fills the list by remote call, and binder ticks the rows whose ID is in
 * selected. An item tap adds an entry to selected and opens PromptWithTwoInput, whose callback
 * fills that entry in. The dialog's views sit in static fields so that onActivityResult can write
 * a batch number chosen in SelectBatchNoActivity into the dialog that is still open.
 */
package BWP.MobileSale;

import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.OnPromptListener;
import BWP.MobileSale.Util.StringUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

/**
 * The activity's state is built up across onCreate, the list listeners and the dialog callback,
 * and is read once when the OK button finishes the activity.
 */
public class SelectGoodsActivity extends LoginedActivity {

    /**
     * Stays 0 when the Intent has no Buyer_ID, and is passed as-is to the ratio and policy price
     * calls.
     */
    long buyer_ID;
    Date date;
    /**
     * 0 means no accounting unit, and the policy price call then gets null in its place.
     */
    long accountingUnit_ID;

    /**
     * Request code for SelectBatchNoActivity; onActivityResult only handles a result that carries
     * this code.
     */
    final static int RequestCode_SelectBatchNo = 1;

    // 选中商品字典 {编号：{选中商品具体信息}}
    LinkedHashMap<Long, HashMap<String, Object>> selected = new LinkedHashMap<Long, HashMap<String, Object>>();

    /** 搜索 */
    // 搜索关键字
    private EditText searchKey;
    // 搜索结果数据
    private SimpleAdapter adapter;
    private ListView listView;
    /**
     * Three-state filter sent as Starred in the search: null, true or false, set by the search
     * buttons just before BeginSearch.
     */
    private Boolean mStarred;
    // 搜索任务
    CallableTask searchTask = new CallableTask(this, "查询中...") {

        @Override
        public Object call()
                throws Exception {
            // Reads searchKey and mStarred when it runs, so the caller must set them before
            // calling BeginSearch.
            String method = "/Sale/Sale/Rpcs/MobileOrderGoodsRpc/Search";

            RpcObject argument = RpcObject.create(
                    "/Sale/Sale/Rpcs/RpcSearch");

            argument.setString("SearchKey", searchKey.getText()
                    .toString());
            argument.setBoolean("Starred",mStarred);
            DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method,
                    argument);
            List<RpcObject> rows = table.getRows();
            // Maps row columns to views: Name and Code to text views, ID to the selection checkbox
            // through binder, and Starred to the star checkbox.
            adapter = new SimpleAdapter(
                    SelectGoodsActivity.this, rows,
                    R.layout.goods_multiselect_item, new String[]{"Name",
                    "Code","ID","Starred"}, new int[]{R.id.TextView_Name,
                    R.id.TextView_Code,
                    R.id.CheckBox,R.id.CheckBox_Star});
            // Without the binder the ID value would be bound to the selection checkbox by the
            // default rules instead of being checked against selected.
            adapter.setViewBinder(binder);
            return null;
        }

        @Override
        protected void successUI() {
            // The adapter built in call only reaches the ListView here, so a new search replaces
            // the whole list.
            listView.setAdapter(adapter);
        }
    };
    // 列表项加载特殊视图
    SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            // Only the selection checkbox is handled here. Returning false for every other view
            // lets SimpleAdapter's default binding fill the names and the star box.
            boolean result = false;
            if (view.getId() == R.id.CheckBox) {
                CheckBox checkbox = (CheckBox) view;
                // data is the row's ID, so a row stays ticked across new searches and scrolling
                // whenever that ID is still a key of selected.
                checkbox.setChecked(selected.containsKey(data));
                result = true;
            }
            return result;
        }
    };

    /**
     * Remote method paths for the user's starred goods, called from the long-click handler through
     * AddGoods and RemoveGoods.
     */
    String addMethod = "/Sale/Sale/Rpcs/MobileOrder_User_GoodsRpc/Add";
    String removeMethod = "/Sale/Sale/Rpcs/MobileOrder_User_GoodsRpc/Remove";

    /**
     * 删除用户常用商品
     *
     * @param goodsID 商品ID
     */
    public void RemoveGoods(long goodsID) {
        // Sends only the goods ID. Nothing is returned, and the row's Starred value was already
        // flipped by the caller.
        RpcFacade.rpcCall(removeMethod, goodsID);
    }

    /**
     * 添加用户常用商品
     *
     * @param goodsID 商品ID
     */
    public void AddGoods(long goodsID) {
        // Counterpart of RemoveGoods, used when a long click turns the star on.
        RpcFacade.rpcCall(addMethod, goodsID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectgoods);

        // 获取Intent对象
        Intent intent = this.getIntent();
        // 获取intent中的数据，注意类型和key
        if (intent.getSerializableExtra("Buyer_ID") != null)
            buyer_ID = Long
                    .parseLong(intent.getSerializableExtra("Buyer_ID").toString());
        // A missing AccountingUnit_ID becomes 0, which later picks the branch that sends null to
        // GetPolicyPrice.
        if (intent.getSerializableExtra("AccountingUnit_ID") == null)
            accountingUnit_ID = 0;
        else
            accountingUnit_ID = Long.parseLong(intent.getSerializableExtra(
                    "AccountingUnit_ID").toString());
        // Date must be present in the Intent and is expected in the yyyy-MM-dd form of dateFormat.
        String dateStr = intent.getSerializableExtra("Date").toString();
        try {
            // If parsing fails, the exception is dropped and date stays null, which is then what
            // GetPolicyPrice receives.
            date = dateFormat.parse(dateStr);
        } catch (Exception e) {
        }
        // 是否有辅助单位计量
        boolean isOrNotShowSecond = intent.getBooleanExtra(
                "IsOrNotShowSecond", false);
        // 是否可以修改辅助单位的值
        boolean isEditSecond = intent.getBooleanExtra("IsEditSecond", true);

        // 是否可以修改主数量的值
        boolean isEditMain = intent.getBooleanExtra("IsEditMain", true);

        // 是否展示备注
        boolean showRemark = intent.getBooleanExtra("ShowRemark", false);

        // Views are looked up after setContentView, because they come from the selectgoods layout.
        searchKey = (EditText) ActivityUtil.Find(this, R.id.EditText_Search);
        // 搜索按钮
        final Button searchButton = (Button) ActivityUtil.Find(this, R.id.Button_Search);
        // 搜索结果列表
        listView = (ListView) ActivityUtil.Find(this, R.id.ListView);
        // Multiple choice mode lets several rows be ticked at once; which goods count as chosen is
        // tracked in selected.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // These field initialisers run once, when the listener is created in onCreate, so both
            // permission answers are fetched before any click and reused for every later item.
            String method = "/Sale/Sale/Rpcs/MobileOrderRpc/CheckEditPriceRole";
            final boolean hasEditPriceRole = (Boolean) RpcFacade
                    .rpcCall(method);// 有修改价格权限

            String method3 = "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsOrNotShowPolicyPrice";
            final boolean isOrNotShowPolicyPrice = (Boolean) RpcFacade
                    .rpcCall(method3);

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Rows are the RpcObject instances from the search result, so the cast matches
                // what searchTask put in the adapter.
                RpcObject data = (RpcObject) adapterView.getItemAtPosition(position);
                Long goodsKey = data.getLong("ID");
                // A tap on a chosen item removes it together with any quantity and price already
                // entered, so a second tap undoes the choice.
                if (selected.containsKey(goodsKey))
                    selected.remove(goodsKey);
                else {
                    // 展示数量和价格对话框，输入数量和价格
                    // 参数字典
                    final HashMap<String, Object> lastData = new HashMap<String, Object>();
                    // The entry copies the row's identity fields and starts the editable fields as
                    // null. The dialog callback fills them in later, and the OK button returns
                    // these maps.
                    lastData.put("ID", data.get("ID"));
                    lastData.put("Name", data.get("Name"));
                    lastData.put("Code", data.get("Code"));
                    lastData.put("Spell", data.get("Spell"));
                    lastData.put("Number", null);
                    lastData.put("SecondNumber", null);
                    lastData.put("Price", null);
                    lastData.put("BatchNo_ID", null);
                    lastData.put("BatchNo_Name", null);
                    lastData.put("Remark", null);
                    // The entry is stored before the dialog opens, so pressing Cancel in the
                    // dialog leaves the goods chosen with null Number and Price.
                    selected.put(goodsKey, lastData);

                    // Parsed from the ID's string form so the call gets a primitive long whatever
                    // numeric type the row holds.
                    final long goods_ID = Long.parseLong(data.get("ID").toString());
                    String method = "/Sale/Sale/Rpcs/MobileOrderRpc/GetLeftAndRightRatio";

                    // Conversion ratios for this buyer and goods; they are kept in lastData so the
                    // dialog can link the main and secondary quantities.
                    RpcObject orderDetail = (RpcObject) RpcFacade
                            .rpcCall(method, buyer_ID, goods_ID);

                    BigDecimal goods_SecondaryUnit1RelativeRatio = orderDetail
                            .getMoney("Goods_SecondaryUnit1RelativeRatio");
                    BigDecimal goods_SecondaryUnit1Ratio = orderDetail
                            .getMoney("Goods_SecondaryUnit1Ratio");
                    BigDecimal leftRatio = orderDetail
                            .getMoney("LeftRatio");
                    BigDecimal rightRatio = orderDetail
                            .getMoney("RightRatio");
                    lastData.put("Goods_SecondaryUnit1RelativeRatio", goods_SecondaryUnit1RelativeRatio);
                    lastData.put("Goods_SecondaryUnit1Ratio", goods_SecondaryUnit1Ratio);
                    lastData.put("LeftRatio", leftRatio);
                    lastData.put("RightRatio", rightRatio);
                    // 获取政策表售价
                    BigDecimal policyPrice;
                    String method2 = "/Sale/Sale/Rpcs/MobileOrderRpc/GetPolicyPrice";
                    // The same method is called with four arguments either way. Only the last one
                    // changes, to null when no accounting unit was passed in.
                    if (accountingUnit_ID > 0) {
                        policyPrice = (BigDecimal) RpcFacade
                                .rpcCall(method2, goods_ID, buyer_ID,
                                        date, accountingUnit_ID);
                    } else {
                        policyPrice = (BigDecimal) RpcFacade
                                .rpcCall(method2, goods_ID, buyer_ID,
                                        date, null);
                    }
                    // Stored so the dialog can show it when policy prices may be shown. A value of
                    // zero or below leaves that field empty.
                    lastData.put("PolicyPrice", policyPrice);

                    try {
                        // The dialog title here is not the quantity-only title, so the dialog
                        // shows and returns the price field as well.
                        PromptWithTwoInput(SelectGoodsActivity.this,
                                "请输入数量和价格", lastData.get("Name").toString(),
                                lastData, isOrNotShowSecond, isOrNotShowPolicyPrice
                                , hasEditPriceRole, isEditMain, isEditSecond, showRemark,
                                new OnPromptListener() {

                                    @Override
                                    public void OnPromptValues(
                                            HashMap<String, Object> prompt) {
                                        Object goodsNum = prompt
                                                .get("goodsNum");
                                        Object goodsPrice = prompt
                                                .get("goodsPrice");
                                        Object goodsSecondNum = prompt
                                                .get("goodsSecondNum");
                                        Object goodsBatchNo_ID = prompt.get("goodsBatchNo_ID");
                                        Object goodsBatchNo_Name = prompt.get("goodsBatchNo_Name");
                                        Object remark = prompt.get("remark");
                                        // A price is kept only for users with the edit-price
                                        // permission, so without it Price stays null even though
                                        // the field is read.
                                        if (goodsPrice != null && hasEditPriceRole) {
                                            lastData.put("Price", goodsPrice);
                                        }
                                        // Each field is copied only when the dialog produced a
                                        // value, so a blank or unparsed input leaves the earlier
                                        // null in lastData.
                                        if (goodsNum != null)
                                            lastData.put("Number", goodsNum);
                                        if (goodsSecondNum != null)
                                            lastData.put("SecondNumber", goodsSecondNum);
                                        if (goodsBatchNo_ID != null)
                                            lastData.put("BatchNo_ID", goodsBatchNo_ID);
                                        if (goodsBatchNo_Name != null)
                                            lastData.put("BatchNo_Name",
                                                    goodsBatchNo_Name.toString());
                                        // Remark is always a string from the dialog, so an empty
                                        // box stores an empty string rather than null.
                                        if (remark != null)
                                            lastData.put("Remark",
                                                    remark.toString());

                                    }

                                    @Override
                                    public void OnPrompt(
                                            String result) {
                                    }
                                });
                    } catch (JsonRpcException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A long click toggles the goods' starred state instead of selecting it. Returning true
        // stops the ordinary item click from also firing.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                           int position, long id) {
                // 维护常用商品
                Log.i("SaleOrder", "setOnItemLongClickListener");
                RpcObject data = (RpcObject) adapterView.getItemAtPosition(position);
                Long goodsID= data.getLong("ID");
                Boolean starred = data.getBoolean("Starred");
                // The flipped value is written back into the row object, so the star stays correct
                // when the row view is rebound on scroll.
                starred = !starred;
                data.put("Starred", starred);

                // The star box is set directly because the adapter is not told that the row
                // changed.
                CheckBox tickBox = (CheckBox) view.findViewById(R.id.CheckBox_Star);
                tickBox.setChecked(starred);

                Log.i("SaleOrder",StringUtil.ToString(starred));
                // The remote update is sent after the view has already changed, so the screen
                // shows the new state before the call returns.
                if(starred)
                    AddGoods(goodsID);
                else
                    RemoveGoods(goodsID);
                return true;
            }
        });

        // 确定按钮，发送选中的商品
        Button okButton = (Button) ActivityUtil.Find(this, R.id.Button_OK);
        // Returns the selected maps in the order the goods were chosen, because selected is a
        // LinkedHashMap.
        okButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Stored as an Object array of HashMap entries, which the calling screen reads
                // back under Result.
                intent.putExtra("Result", selected.values().toArray());
                ActivityUtil.Finish(SelectGoodsActivity.this, intent);
            }
        });
        // 取消按钮
        Button cancelButton = (Button) ActivityUtil.Find(this, R.id.Button_Cancel);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 搜索普通按钮
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain tap clears the starred filter, so the search covers all goods.
                mStarred = null;
                BeginSearch();
            }
        });
        // 搜索长按按钮
        searchButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                new AlertDialog.Builder(v.getContext())
                        .setTitle("搜索范围")
                        .setItems(R.array.search_starred_options,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The picked item's index sets the filter: 0 clears it, 1
                                        // asks for starred goods and 2 for unstarred ones. Any
                                        // other index leaves mStarred as it was.
                                        switch (which)
                                        {
                                            case 0:
                                                mStarred = null;
                                                break;
                                            case 1:
                                                mStarred = true;
                                                break;
                                            case 2:
                                                mStarred = false;
                                                break;
                                        }
                                        // The search runs after every choice, even when the filter
                                        // did not change.
                                        BeginSearch();
                                    }
                                }).show();

                return true;
            }
        });
        // The first search on opening the screen is limited to starred goods.
        mStarred = true;
        BeginSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from a cancelled selection are ignored, so the dialog keeps its earlier batch
        // number.
        if (resultCode == RESULT_OK) {
            // 批号选择
            if (requestCode == RequestCode_SelectBatchNo) {
                // The result map must hold ID and Name. They go into the open dialog's batch
                // number views through the static fields.
                HashMap<String, Object> itemMap = (HashMap<String, Object>) data.getSerializableExtra("Result");
                Object id = itemMap.get("ID");
                // batchNo_ID and batchNo are assigned only when the dialog showed the batch row,
                // so this step needs a dialog opened with the batch number permission.
                batchNo_ID.setText(id.toString());
                batchNo.setText((String) itemMap.get("Name"));
            }
        }
    }

    /**
     * Static views of the dialog that is open. PromptWithTwoInput replaces them each time it runs,
     * and onActivityResult writes through them, so only the latest dialog is reachable.
     */
    static EditText goodsNum;
    static EditText goodsSecondNum;
    static TextView goodsPolicyPrice;
    static EditText goodsPrice;
    static TextView batchNo;
    static TextView batchNo_ID;
    static EditText remark;


    /**
     * Pattern used to parse the Date extra in onCreate.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    //数量、辅助、售价、描述(有修改价格权限且可以编辑)
    public static void PromptWithTwoInput(Context context, final String title,
                                          final String message, final HashMap<String, Object> lastData, final boolean isOrNotShowSecond,
                                          final boolean isOrNotShowPolicyPrice, final boolean hasEditPriceRole,
                                          final boolean isEditMain, final boolean isEditSecond, boolean showRemark, final OnPromptListener onprompt) {
        // The dialog body is inflated without a parent because AlertDialog.setView attaches it.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.edittext, null);

        //批号功能，取决于权限
        String method = "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsOrNotShowBatchNo";
        // The batch number permission is asked for on every dialog, unlike the price permissions,
        // which are fetched once per listener.
        final boolean hasShowBatchNoRole = (Boolean) RpcFacade.rpcCall(method);
        //批号
        if (hasShowBatchNoRole) {
            Button selectBatchNo = (Button) view.findViewById(R.id.SelectBatchNo);
            selectBatchNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), SelectBatchNoActivity.class);
                    ((Activity) context).startActivityForResult(intent, RequestCode_SelectBatchNo);//打开选择的Activity
                }
            });
            // Only in this branch are the static batch number views set, and the OK handler reads
            // them only when hasShowBatchNoRole is true.
            batchNo = (TextView) view.findViewById(R.id.BatchNo);
            batchNo_ID = (TextView) view.findViewById(R.id.BatchNo_ID);
        } else {
            // Without the permission the batch number row is hidden and the OK handler never adds
            // the batch number keys.
            TableRow row = (TableRow) view.findViewById(R.id.tableRow4);
            row.setVisibility(View.GONE);
        }
        //折前售价
        goodsPolicyPrice = (TextView) view.findViewById(R.id.goodsPolicyPrice);

        // Hiding the price row does not stop the OK handler from reading goodsPrice; the
        // item-click callback drops that value when the permission is missing.
        if(!hasEditPriceRole) {
            TableRow row = (TableRow) view.findViewById(R.id.tableRow2);
            row.setVisibility(View.GONE);
        }

        // PolicyPrice must be present in lastData when this flag is true, as the item-click
        // handler always puts it.
        if (isOrNotShowPolicyPrice) {
            BigDecimal policyPrice = (BigDecimal) lastData.get("PolicyPrice");
            // compareTo returns 1 only for a strictly positive price. For example, 0 or -5 leaves
            // the field empty, while 12.5 is shown.
            if (policyPrice.compareTo(BigDecimal.ZERO) == 1) {//此时为大于
                goodsPolicyPrice.setText(policyPrice.toString());
            }
        } else {
            TableRow row = (TableRow) view.findViewById(R.id.tableRow3);
            row.setVisibility(View.GONE);
        }
        //备注
        remark = (EditText) view.findViewById(R.id.EditText_Remark);

        // Hiding the remark row does not change the result: the OK handler still returns the
        // remark box's text, which is empty unless typed.
        if (!showRemark) {
            TableRow row = (TableRow) view.findViewById(R.id.tableRow5);
            row.setVisibility(View.GONE);
        }

        // The field is disabled rather than hidden when isEditMain is false, so its prefilled
        // value is still returned on OK.
        goodsNum = (EditText) view.findViewById(R.id.goodsNum);
        //直接取传过来的值
        goodsNum.setEnabled(isEditMain);

        // Prefilled from lastData, which is null for a newly chosen item.
        goodsNum.setText(StringUtil.ToString(lastData.get("Number")));

        goodsSecondNum = (EditText) view.findViewById(R.id.goodsSecondNum);
        //直接取传过来的值
        goodsSecondNum.setEnabled(isEditSecond);


        // This branch runs whenever title is not that same string literal, as with the title
        // passed from the item click, so the price box is prefilled.
        if (title != "请输入数量") {
            EditText goodsPrice = (EditText) view.findViewById(R.id.goodsPrice);
            goodsPrice.setText(StringUtil.ToString(lastData
                    .get("Price")));
        }
        // With secondary units on, both quantity boxes are linked through the four ratios; without
        // them the secondary box is hidden and never returned.
        if (isOrNotShowSecond) {
            //主数量与辅助数量按换算比例互相联动
            goodsSecondNum.setText(StringUtil.ToString(lastData.get("SecondNumber")));

            final Object leftRatio = lastData.get("LeftRatio");
            final Object rightRatio = lastData.get("RightRatio");
            final Object goods_SecondaryUnit1RelativeRatio = lastData.get("Goods_SecondaryUnit1RelativeRatio");
            final Object goods_SecondaryUnit1Ratio = lastData.get("Goods_SecondaryUnit1Ratio");
            // Linking is set up only when all four ratios came back. Otherwise both boxes can
            // still be typed into independently.
            if (leftRatio != null && rightRatio != null
                    && goods_SecondaryUnit1RelativeRatio != null
                    && goods_SecondaryUnit1Ratio != null) {

                final BigDecimal rightRatio2 = (BigDecimal) rightRatio;
                final BigDecimal leftRatio2 = (BigDecimal) leftRatio;
                final BigDecimal goods_SecondaryUnit1RelativeRatio2 = (BigDecimal) goods_SecondaryUnit1RelativeRatio;
                final BigDecimal goods_SecondaryUnit1Ratio2 = (BigDecimal) goods_SecondaryUnit1Ratio;

                // The two watchers update each other's box. The hasFocus checks make only the box
                // being typed in trigger a conversion, which stops the two from setting each other
                // in a loop.
                goodsNum.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                        if (goodsNum.hasFocus()) {
                            BigDecimal number = StringUtil.ParseMoney(s.toString());
                            // Main to secondary, with six decimal places: for main 10, LeftRatio
                            // 2, RightRatio 1, relative ratio 3 and unit ratio 6, 10/2 = 5.000000,
                            // times 1 is 5, times 3 is 15, divided by 6 is 2.500000.
                            if (number != null && goods_SecondaryUnit1Ratio2 != null && goods_SecondaryUnit1RelativeRatio2 != null) {
                                //主数量除以左右换算得到右换算，右换算再乘以系数
                                BigDecimal mainUnitNum = number.divide(leftRatio2, 6, BigDecimal.ROUND_HALF_EVEN).multiply(rightRatio2);
                                BigDecimal secondNumber = mainUnitNum.multiply(goods_SecondaryUnit1RelativeRatio2).divide(goods_SecondaryUnit1Ratio2, 6, BigDecimal.ROUND_HALF_EVEN);
                                goodsSecondNum.setText(secondNumber.toString());
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });

                goodsSecondNum.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                        // The reverse of the main watcher, again only while the secondary box has
                        // focus.
                        if (goodsSecondNum.hasFocus()) {
                            //辅助数量乘以各种比例数据
                            BigDecimal secondNumber = StringUtil.ParseMoney(s.toString());
                            if (secondNumber != null && goods_SecondaryUnit1Ratio2 != null && goods_SecondaryUnit1RelativeRatio != null) {
                                // Undoes the forward steps: for secondary 2.5 with the same
                                // ratios, 2.5*6 = 15, /3 = 5.000000, /1 = 5.000000, *2 =
                                // 10.000000. A zero divisor among the ratios makes divide throw.
                                BigDecimal mainUnitNum = secondNumber.multiply(goods_SecondaryUnit1Ratio2).divide(goods_SecondaryUnit1RelativeRatio2, 6, BigDecimal.ROUND_HALF_EVEN);
                                BigDecimal number = mainUnitNum.divide(rightRatio2, 6, BigDecimal.ROUND_HALF_EVEN).multiply(leftRatio2);
                                goodsNum.setText(number.toString());
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });
            }
        } else {
            // Both the box and its label are hidden, and the OK handler skips goodsSecondNum when
            // isOrNotShowSecond is false.
            goodsSecondNum.setVisibility(View.GONE);
            TextView textView_Second = (TextView) view.findViewById(R.id.TextView_SecondNum);
            textView_Second.setVisibility(View.GONE);
        }

        // The dialog is only shown here; its results reach the caller solely through
        // onprompt.OnPromptValues when OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message).setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        HashMap<String, Object> returnlist = new HashMap<String, Object>();// 返回值字典

                        // Both branches return goodsNum and, with secondary units on,
                        // goodsSecondNum. Only the first also returns goodsPrice.
                        if (title != "请输入数量") {
                            // 带"数量、价格、辅助数量"参数的对话框
                            goodsPrice = (EditText) view
                                    .findViewById(R.id.goodsPrice);

                            //返回该对象.获得输入框改数量
                            returnlist.put(
                                    "goodsNum",
                                    StringUtil.ParseMoney(goodsNum
                                            .getText().toString()));
                            returnlist.put(
                                    "goodsPrice",
                                    StringUtil.ParseMoney(goodsPrice
                                            .getText().toString()));
                            if (isOrNotShowSecond) {
                                //返回该对象.获得输入框辅助数量
                                returnlist.put(
                                        "goodsSecondNum",
                                        StringUtil.ParseMoney(goodsSecondNum
                                                .getText().toString()));
                            }
                        } else {
                            // 带"数量、辅助数量"参数的对话框

                            //返回该对象.获得输入框改数量
                            returnlist.put(
                                    "goodsNum",
                                    StringUtil.ParseMoney(goodsNum
                                            .getText().toString()));
                            if (isOrNotShowSecond) {
                                //返回该对象.获得输入框辅助数量
                                returnlist.put(
                                        "goodsSecondNum",
                                        StringUtil.ParseMoney(goodsSecondNum
                                                .getText().toString()));
                            }
                        }
                        // The batch number is returned only when both its name and ID views hold
                        // text, which happens once a selection has come back through
                        // onActivityResult.
                        if (hasShowBatchNoRole &&  //有显示批号功能
                                batchNo.getText() != null &&
                                batchNo.getText().length() != 0 &&
                                batchNo_ID.getText() != null &&
                                batchNo_ID.getText().length() != 0) {
                            //返回该对象.获得选择的批号
                            returnlist.put(
                                    "goodsBatchNo_Name",
                                    batchNo.getText().toString());
                            // The ID view holds the text written by onActivityResult, so it is
                            // parsed back to a long here.
                            returnlist.put(
                                    "goodsBatchNo_ID",
                                    Long.parseLong(batchNo_ID.getText().toString()));
                        }

                        // The remark is added on every OK, whether or not its row was shown.
                        returnlist.put(
                                "remark",
                                remark.getText().toString());
                        // The callback runs while the dialog is closing, and the caller's lastData
                        // entry is updated in place.
                        onprompt.OnPromptValues(returnlist);//将字典返回调用方
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                //Do nothing
                            }
                        }).show();

    }

    /**
     * Runs searchTask with the current searchKey and mStarred. The same task object is used for
     * every search.
     */
    void BeginSearch() {
        searchTask.execute();
    }

}
