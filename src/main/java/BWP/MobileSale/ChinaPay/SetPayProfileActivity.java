/*
 * Shows and edits the user's default card-payment profile: it loads the saved profile over RPC,
 * fills spinners and text views from it and from lookup tables, and saves the edited profile back.
 * loadTask fetches the profile into mDmo, and its successUI runs initControls, so every init
 * method relies on mDmo already being set. The head-office and card-number spinners are chained:
 * picking a head office reloads tablePayInfo and the card list, and picking a card fills the
 * holder fields from the matching pay-info row and copies its bank, certificate and card types
 * into mDmo. saveTask copies the remaining selections into mDmo and sends it back.
 */
package BWP.MobileSale.ChinaPay;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.StringUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.NamedValue;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

/**
 * 设置银联交易默认信息Activity
 */
public class SetPayProfileActivity extends LoginedActivity {
    TextView CertType;
    TextView OpenBankId;
    TextView CardType;
    TextView UsrName;
    TextView CertId;
    Spinner spAccountUnit;
    Spinner spHeadOffice;
    Spinner spCardNo;
    DFDataTable tableHeadOffice;
    DFDataTable tableOpenBankId;
    DFDataTable tableCertType;
    DFDataTable tablePayInfo;
    /**
     * Card numbers for spCardNo; initControls and the head-office listener both clear and refill
     * this same list object and wrap it in a new adapter.
     */
    List<String> listCardNo = new ArrayList<String>();
    /**
     * Kept as a field because the head-office listener reads the selected name back from it by
     * position.
     */
    ArrayAdapter<String> headOfficeAdapter;
    /**
     * Profile being edited; it holds the saved values and collects edits until saveTask sends it.
     */
    private RpcObject mDmo;

    CallableTask loadTask = new CallableTask(this, "读取中...") {
        @Override
        public Object call() throws Exception {
            String method = "/Sale/SaleExportBase/ChinaPayRpc/LoadUserProfile";
            mDmo = (RpcObject) RpcFacade.rpcCall(method);
            // With no saved profile, an empty profile object is created so the init methods and
            // saveTask still have an object to read and write.
            if (mDmo == null) {
                mDmo = RpcObject.create("/Sale/SaleExportBase/BO/ChinaPayProfile");
            }
            return null;
        }

        // Runs initControls here because the controls need mDmo. An RPC failure while building the
        // controls is shown as an alert, leaving the screen partly filled.
        protected void successUI() {
            try {
                initControls();
            } catch (JsonRpcException e) {
                DialogUtil.Alert(SetPayProfileActivity.this, e.getDetailMessage());
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chinapay_setuserprofile);

        // Controls are only built after the profile load succeeds, in loadTask's successUI.
        loadTask.execute();
    }

    CallableTask saveTask = new CallableTask(this, "保存中...") {
        @Override
        public Object call() throws Exception {
            // Only names, card number and text are copied here. OpenBankId, CertType and CardType
            // reach mDmo through the card-number listener when a card row is matched.
            mDmo.setString("AccountingUnit_Name", (String) spAccountUnit.getSelectedItem());
            mDmo.setString("HeadOffice_Name", (String) spHeadOffice.getSelectedItem());
            mDmo.setString("CardNo", (String) spCardNo.getSelectedItem());
            mDmo.setString("UsrName", UsrName.getText().toString());
            mDmo.setString("CertId", CertId.getText().toString());

            String method = "/Sale/SaleExportBase/ChinaPayRpc/UpdateUserProfile";
            RpcFacade.rpcCall(method, mDmo);

            return null;
        }

        protected void successUI() {
            DialogUtil.AutoHiddenAlert(SetPayProfileActivity.this, "保存成功");
            // The activity closes only after the update call returns without an exception.
            SetPayProfileActivity.this.finish();
        }
    };

    /**
     * 初始化控件
     */
    private void initControls() throws JsonRpcException {
        // Order matters: the views for holder fields and spCardNo must exist before initHeadOffice
        // attaches its listener, which uses spCardNo, and before the card listener below writes to
        // them.
        initAccountUnit();
        initOpenBankId();
        initCardNo();
        initUsrName();
        initCertId();
        initCardType();
        initCertType();
        initButton();
        initHeadOffice();
        String method = "/Sale/SaleExportBase/ChinaPayRpc/GetCertType";
        tableCertType = (DFDataTable) RpcFacade.rpcCall(method);


        method = "/Sale/SaleExportBase/ChinaPayRpc/GetBankType";
        tableOpenBankId = (DFDataTable) RpcFacade.rpcCall(method);

        method = "/Sale/SaleExportBase/ChinaPayRpc/GetPayInfo";
        // Loads the cards for the saved head office, using the ID stored in the profile rather
        // than the spinner selection.
        tablePayInfo = (DFDataTable) RpcFacade.rpcCall(method, mDmo.getLong("HeadOffice_ID"));
        listCardNo.clear();

        List<RpcObject> cardRows = tablePayInfo.getRows();
        for (RpcObject row : cardRows) {
            listCardNo.add(row.getString("CardNo"));
        }

        // No saved card counts as the blank entry, since the spinner cannot show a null one.
        String card = StringUtil.ToString(mDmo.getString("CardNo"));
        // A saved card missing from the list is put first so it can still be shown and selected.
        // Example: pay-info cards [A, B] with saved card C gives [C, A, B], and selection 0.
        if (!listCardNo.contains(card)) {
            listCardNo.add(0, card);
        }

        // 创建一个包含数据的ArrayAdapter
        ArrayAdapter<String> cardNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                listCardNo);

        spCardNo.setAdapter(cardNoAdapter);
        spCardNo.setSelection(listCardNo.indexOf(card));

        spCardNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Finds the pay-info row whose CardNo equals the picked text, shows its holder name,
            // certificate ID and type names, and stores its bank, certificate and card types in
            // mDmo for saving.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                List<RpcObject> rows = tablePayInfo.getRows();
                Boolean found = false;
                String cardNo = parent.getItemAtPosition(position).toString();

                for (RpcObject row : rows) {

                    if (TextUtils.equals(cardNo, row.getString("CardNo"))) {
                        UsrName.setText(row.getString("UsrName"));
                        CertId.setText(row.getString("CertId"));

                        NamedValue bankId = row.getNamedValue("OpenBankId");
                        if (bankId != null) {
                            OpenBankId.setText(bankId.getName());
                        } else {
                            OpenBankId.setText("");
                        }

                        NamedValue ctype = row.getNamedValue("CertType");
                        if (ctype != null) {
                            CertType.setText(ctype.getName());
                        } else {
                            CertType.setText("");
                        }

                        if (row.getNamedValue("CardType") != null) {
                            CardType.setText(row.getNamedValue("CardType").getName());
                        } else {
                            CardType.setText("");
                        }

                        // These are copied even when null, so a row without a bank type clears the
                        // value in the profile.
                        mDmo.setNamedValue("OpenBankId", row.getNamedValue("OpenBankId"));
                        mDmo.setNamedValue("CertType", row.getNamedValue("CertType"));
                        mDmo.setNamedValue("CardType", row.getNamedValue("CardType"));

                        found = true;
                        break;
                    }
                }

                // A card with no matching row, such as the blank entry or a saved card absent from
                // tablePayInfo, clears the displayed fields. The types already in mDmo are left as
                // they were.
                if (!found) {
                    UsrName.setText("");
                    CertId.setText("");
                    OpenBankId.setText("");
                    CertType.setText("");
                    CardType.setText("");
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initCardType() throws JsonRpcException {
        CardType = (TextView) ActivityUtil.Find(this, R.id.order_setuser_setCardType);

        // The type is shown only when the profile has one. Otherwise the layout's text stays,
        // until a card selection changes it.
        if (mDmo.getNamedValue("CardType") != null) {
            CardType.setText(mDmo.getNamedValue("CardType").getName());
        }
    }

    private void initCertType() throws JsonRpcException {
        CertType = (TextView) ActivityUtil.Find(this, R.id.order_setuser_setCerType);

        NamedValue ctype = mDmo.getNamedValue("CertType");
        if (ctype != null) {
            CertType.setText(ctype.getName());
        }
    }

    private void initButton() {
        Button btnReturn = (Button) findViewById(R.id.Order_SetUser_Ruturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnSave = (Button) findViewById(R.id.Order_SetUser_Save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click runs the same saveTask instance.
                saveTask.execute();
            }
        });
    }

    private void initAccountUnit() throws JsonRpcException {
        spAccountUnit = (Spinner) findViewById(R.id.order_setuser_setaccountunit);

        List<String> list = new ArrayList<String>();
        // The leading blank entry lets no accounting unit be chosen. Example: units [X, Y] give
        // ["", X, Y], and a saved name Y selects index 2.
        list.add("");

        String method = "/Sale/Sale/Rpcs/MobileLoadRpc/LoadAccountingUnit";
        DFDataTable table = (DFDataTable) RpcFacade.rpcCall(method);
        List<RpcObject> rows = table.getRows();

        for (RpcObject object : rows) {
            list.add(object.getString("Name"));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
        spAccountUnit.setAdapter(adapter);
        // indexOf gives -1 when the saved name is not in the list.
        spAccountUnit.setSelection(list.indexOf(mDmo.getString("AccountingUnit_Name")));
    }

    private void initHeadOffice() throws JsonRpcException {
        spHeadOffice = (Spinner) findViewById(R.id.order_setuser_sethheadoffice);
        List<String> list = new ArrayList<String>();
        list.add("");

        String method = "/Sale/SaleExportBase/ChinaPayRpc/LoadHeadOffice";
        tableHeadOffice = (DFDataTable) RpcFacade.rpcCall(method);
        List<RpcObject> rows = tableHeadOffice.getRows();

        for (RpcObject object : rows) {
            list.add(object.getString("Name"));
        }

        // Same pattern as the accounting units: a blank first entry, then the names from
        // tableHeadOffice.
        headOfficeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        spHeadOffice.setAdapter(headOfficeAdapter);
        spHeadOffice.setSelection(list.indexOf(mDmo.getString("HeadOffice_Name")));

        spHeadOffice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Maps the selected name back to its row ID, then reloads the cards for that head
            // office with a synchronous RPC.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
                List<RpcObject> rows = tableHeadOffice.getRows();
                // Stays 0 when no row matches, which happens for the blank entry, and 0 is then
                // sent as the head-office ID.
                Long id = 0L;

                for (RpcObject row : rows) {
                    if (TextUtils.equals(headOfficeAdapter.getItem(position), row.getString("Name"))) {
                        id = row.getLong("ID");
                        break;
                    }
                }

                String method = "/Sale/SaleExportBase/ChinaPayRpc/GetPayInfo";

                tablePayInfo = (DFDataTable) RpcFacade.rpcCall(method, id);

                List<RpcObject> cardRows = tablePayInfo.getRows();
                listCardNo.clear();
                // Unlike initControls, this rebuild puts a blank first entry and does not add the
                // saved card when it is missing.
                listCardNo.add("");
                for (RpcObject row : cardRows) {
                    listCardNo.add(row.getString("CardNo"));
                }

                // 创建一个包含数据的ArrayAdapter
                ArrayAdapter<String> cardNoAdapter = new ArrayAdapter<String>(
                        SetPayProfileActivity.this, android.R.layout.simple_spinner_item,
                        listCardNo);

                spCardNo.setAdapter(cardNoAdapter);

                String card = mDmo.getString("CardNo");
                // The saved card is reselected only if the new head office lists it. Otherwise the
                // adapter's default selection stands and the card listener updates the fields.
                if (listCardNo.contains(card)) {
                    spCardNo.setSelection(listCardNo.indexOf(card));
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initOpenBankId() throws JsonRpcException {

        OpenBankId = (TextView) ActivityUtil.Find(this, R.id.order_setuser_setBankID);

        // A missing bank type leaves the text view unchanged.
        NamedValue bankId = mDmo.getNamedValue("OpenBankId");
        if (bankId != null) {
            OpenBankId.setText(bankId.getName());
        }
    }

    private void initCardNo() throws JsonRpcException {
        // Only finds the view; its adapter and listener are attached later in initControls, once
        // the card list is loaded.
        spCardNo = (Spinner) findViewById(R.id.order_setuser_setCarNo);
    }

    private void initUsrName() throws JsonRpcException {
        UsrName = (TextView) ActivityUtil.Find(this, R.id.order_setuser_setPayUserName);

        // This is the saved value, which the card listener replaces with the matching row's holder
        // name when a card is selected.
        UsrName.setText(mDmo.getString("UsrName"));
    }

    private void initCertId() throws JsonRpcException {
        CertId = (TextView) ActivityUtil.Find(this, R.id.order_setuser_setCerID);

        CertId.setText(mDmo.getString("CertId"));
    }
}
