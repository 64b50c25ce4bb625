/*
 * Shows a paged, filterable list of branch orders fetched by JSON-RPC and opens the edit screen
 * for a tapped row. searchTask sends the first page of the "Search" call with the two spinner
 * values and the optional date. It builds a fresh adapter from the returned rows and installs it
 * on the UI thread. loadMoreData requests the next page and appends through the same adapter.
 * Pull-to-refresh asks "SearchRefresh" for rows newer than the first shown ID and prepends them.
 * searchTask and loadMoreData share pageIndex, which each request reads and then increments;
 * searchTask starts it from 0, so every new search shows the first page.
 */
package BWP.MobileSale.BranchOrder;

import BWP.MobileSale.LoginedActivity;
import BWP.MobileSale.R;
import BWP.MobileSale.Ui.DownRefreshListView;
import BWP.MobileSale.Util.ActivityUtil;
import BWP.MobileSale.Util.CallableTask;
import BWP.MobileSale.Util.DateTimeUtil;
import BWP.MobileSale.Util.DialogUtil;
import BWP.MobileSale.Util.StringUtil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;
import org.dalvivel.jsonrpc.RpcObject;

public class BranchOrderMainActivity extends LoginedActivity implements AbsListView.OnScrollListener {
    /**
     * Page size sent with every Search request. It is the same for the first page and for later
     * pages.
     */
    int perPageSize = 20;
    /**
     * Zero-based page number for the next Search request. After the first search it holds 1, and
     * each page that load-more gets counts it up.
     */
    int pageIndex = 0;

    /**
     * Item ID given to the refresh entry in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    int MenuRefresh = 1;

    /**
     * names and tos are matched by index: column name i is bound to view ID tos[i], for example
     * "BillDate" to TextView_BillDate.
     */
    String[] names = new String[]{"ID", "TodayLoadMoney", "BillDate", "Buyer_Name", "DiffReadyMoney"};
    int[] tos = new int[]{R.id.TextView_ID, R.id.TextView_TodayLoadMoney, R.id.TextView_BillDate, R.id.TextView_Buyer,
            R.id.TextView_DiffReadyMoney};

    /**
     * For the bill-date view this formats the Date itself and returns true to mark the view as
     * handled. Every other view gets false, which leaves SimpleAdapter's default text binding in
     * place.
     */
    SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Object data, String text) {
            if (view.getId() == R.id.TextView_BillDate) {
                TextView tv = (TextView) view;
                tv.setText(DateTimeUtil.FormatDate((Date) data));
                return true;
            }
            return false;
        }
    };

    DownRefreshListView listView;

    private Spinner filter;
    private Spinner billStateFilter;
    private Button buttonDate;

    private Button loadMoreButton;
    private Button refreshMoreButton;
    private Handler handler = new Handler();
    private int visibleLastIndex = 0;   //最后的可视项索引
    private int visibleItemCount;       // 当前窗口可见项总数

    /**
     * Replaced by a new instance on every completed search. It is null until the first search
     * finishes, so refresh and load-more before then fail on it.
     */
    private BranchOrderListViewAdapter pageadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branchorder_main);

        // The spinners and the date button must be found before the first search, because the
        // search reads their current values.
        initFilter();
        initButtonDate();

        Button btnReturn = (Button) findViewById(R.id.Button_branchordermain_Return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Load-more button. Its text shows the loading state while a page is fetched.
        loadMoreButton = new Button(this);
        loadMoreButton.setText("查看更多...");
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreButton.setText("正在加载中...");
                // The delayed runnable runs on the thread that owns handler, which is the UI
                // thread here. So the RPC in loadMoreData blocks that thread, and
                // notifyDataSetChanged is then called on it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            loadMoreData();
                        } catch (JsonRpcException e) {
                            e.printStackTrace();
                        }
                        pageadapter.notifyDataSetChanged(); //通知ListView数据已发生改变
                        loadMoreButton.setText("查看更多...");
                    }
                }, 1000);
            }
        });

        // listView is assigned in InitListView, so this call must come before setOnScrollListener.
        InitActivity();
        listView.addFooterView(loadMoreButton);
        listView.setOnScrollListener(this);
        StartSearch();
    }

    private void StartSearch() {
        searchTask.execute();
    }

    private void initButtonDate() {
        buttonDate = ActivityUtil.FindButton(this, R.id.Button_Date);
        DialogUtil.AddSelectDateDialog(buttonDate, new DialogUtil.SetDate() {
            @Override
            public void setDate(Date selected) {
                // A new date starts a new search from the first page.
                StartSearch();

            }
        });
    }

    private void InitActivity() {
        InitListView();
    }

    private void InitListView() {
        listView = (DownRefreshListView) findViewById(R.id.downrefreshlist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter holds BranchOrderListView objects, so the clicked item is cast and
                // its order ID is passed as the "ID" extra.
                BranchOrderListView order = (BranchOrderListView) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("ID", order.getID());
                intent.setClass(view.getContext(), BranchOrderEditActivity.class);
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new DownRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Runs on the AsyncTask worker thread. Any failure inside, including a
                            // null adapter or an empty list, is caught below and only printed.
                            Thread.sleep(500);
                            String method = "/Sale/BranchOrder/Rpcs/MobileBranchOrderRpc/SearchRefresh";
                            RpcObject argument = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
                            // The first row's ID is sent as the newest ID known. If the list is
                            // empty, get(0) throws, nothing is added, and the refresh just
                            // completes.
                            argument.setLong("LastMaxId", pageadapter.Items.get(0).getID());
                            argument.setString("SearchKey", (String) filter.getSelectedItem());
                            argument.setString("SearchKey2", (String) billStateFilter.getSelectedItem());
                            String startDate = buttonDate.getText().toString();
                            // The date is sent only when the button shows text. Otherwise the
                            // request has no Date1 at all.
                            if (!StringUtil.IsNullOrEmpty(startDate)) {

                                argument.setDate("Date1", DateTimeUtil.ParseDate(startDate));

                            }
                            DFDataTable result = (DFDataTable) RpcFacade
                                    .rpcCall(method, argument);
                            List<RpcObject> rows = result.getRows();
                            Iterator<RpcObject> it = rows.iterator();
                            while (it.hasNext()) {
                                RpcObject row = it.next();
                                BranchOrderListView item = new BranchOrderListView();
                                item.setID(row.getLong("ID"));
                                item.setBuyerName(row
                                        .getString("Buyer_Name"));
                                item.setBillDate(row.getDate("BillDate"));
                                System.out.println("---" + item.getID());
                                item.setDiffReadyMoney(row
                                        .getMoney("DiffReadyMoney"));
                                item.setTodayLoadMoney(row
                                        .getMoney("TodayLoadMoney"));
                                // Handed to the UI thread, which the list reads from, ahead of
                                // onPostExecute. Duplicate IDs are dropped by the adapter, and
                                // accepted rows are prepended one by one, so their order is
                                // reversed at the top.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pageadapter.AddRefreshItem(item);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Runs on the UI thread, so the list is redrawn and the pull-to-refresh
                        // header reset only after all rows are in.
                        pageadapter.notifyDataSetChanged();
                        // Call onRefreshComplete when the list has been refreshed.
                        listView.onRefreshComplete();
                    }

                }.execute();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MenuRefresh) {
            StartSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MenuRefresh, 0, "刷新");
        return super.onCreateOptionsMenu(menu);
    }

    CallableTask searchTask = new CallableTask(this, "查询中...") {

        @Override
        public Object call() throws Exception {
            String method = "/Sale/BranchOrder/Rpcs/MobileBranchOrderRpc/Search";
            RpcObject argument = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
            pageIndex = 0;
            argument.setInt("PageSize", perPageSize);
            argument.setInt("PageIndex", pageIndex);

            argument.setString("SearchKey", (String) filter.getSelectedItem());
            argument.setString("SearchKey2", (String) billStateFilter.getSelectedItem());

            String startDate = buttonDate.getText().toString();
            if (!StringUtil.IsNullOrEmpty(startDate)) {

                argument.setDate("Date1", DateTimeUtil.ParseDate(startDate));

            }
            // Incremented before the call is made, so page 0 is requested and pageIndex is left at
            // 1 for the next load-more.
            pageIndex++;
            DFDataTable result = (DFDataTable) RpcFacade.rpcCall(method, argument);
            List<RpcObject> rows = result.getRows();
            List<BranchOrderListView> pageitems = new ArrayList<BranchOrderListView>();
            Iterator<RpcObject> it = rows.iterator();
            while (it.hasNext()) {
                RpcObject row = it.next();
                BranchOrderListView item = new BranchOrderListView();
                item.setID(row.getLong("ID"));
                item.setBuyerName(row.getString("Buyer_Name"));
                // The bill date is formatted with DateTimeUtil and parsed back. The stored value
                // keeps only what that format preserves.
                Calendar cal = Calendar.getInstance();
                cal.setTime(row.getDate("BillDate"));
                Date date = DateTimeUtil.ParseDate(DateTimeUtil.FormatDate(cal));
                item.setBillDate(date);

                item.setDiffReadyMoney(row.getMoney("DiffReadyMoney"));
                item.setTodayLoadMoney(row.getMoney("TodayLoadMoney"));

                pageitems.add(item);
            }
            // A new adapter holding only this page replaces the old one, so earlier rows are
            // dropped. The list sees it only in successUI.
            pageadapter = new BranchOrderListViewAdapter(pageitems, BranchOrderMainActivity.this);
            return null;
        }

        @Override
        protected void successUI() {
            listView.setAdapter(pageadapter);
        }
    };


    private void initFilter() {
        filter = (Spinner) ActivityUtil.Find(this, R.id.Spinner_Filter);
        billStateFilter = (Spinner) findViewById(R.id.Spinner_BillStateFilter);

        // One listener serves both spinners. Any selection change starts a new search from the
        // first page.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                StartSearch();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };


        filter.setOnItemSelectedListener(listener);
        billStateFilter.setOnItemSelectedListener(listener);

    }


    /**
     * Runs on the UI thread through the handler. It appends page pageIndex through addItem, so IDs
     * already listed are skipped and the caller must notify the adapter.
     */
    private void loadMoreData() throws JsonRpcException {
        String method = "/Sale/BranchOrder/Rpcs/MobileBranchOrderRpc/Search";
        RpcObject argument = RpcObject.create("/Sale/Sale/Rpcs/RpcSearch");
        argument.setInt("PageSize", perPageSize);
        argument.setInt("PageIndex", pageIndex);
        argument.setString("SearchKey", (String) filter.getSelectedItem());
        argument.setString("SearchKey2", (String) billStateFilter.getSelectedItem());
        String startDate = buttonDate.getText().toString();
        if (!StringUtil.IsNullOrEmpty(startDate)) {

            try {
                argument.setDate("Date1", DateTimeUtil.ParseDate(startDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        DFDataTable result = (DFDataTable) RpcFacade.rpcCall(method, argument);
        // Counted only once the page has come, so a failed load asks for the same page again.
        pageIndex++;
        List<RpcObject> rows = result.getRows();

        Iterator<RpcObject> it = rows.iterator();
        while (it.hasNext()) {
            RpcObject row = it.next();
            BranchOrderListView item = new BranchOrderListView();
            item.setID(row.getLong("ID"));
            item.setBuyerName(row.getString("Buyer_Name"));

            Date dd = row.getDate("BillDate");

            // getInstance() starts from the current moment, and set() changes only year, month and
            // day. For a bill on 2 March, the calendar reads 2 March at the current time of day
            // before RemoveTime is applied.
            Calendar cal = Calendar.getInstance();
            // Date.getYear() counts from 1900; getDate() is the day of month
            cal.set(dd.getYear() + 1900, dd.getMonth(), dd.getDate());

            Date date = DateTimeUtil.RemoveTime(cal.getTime());
            item.setBillDate(date);
            System.out.println(date);

            item.setDiffReadyMoney(row.getMoney("DiffReadyMoney"));
            item.setTodayLoadMoney(row.getMoney("TodayLoadMoney"));

            pageadapter.addItem(item);
        }
        System.out.println("后台加载中结束");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Index of the last visible row. For example, first visible 5 with 10 rows on screen gives
        // 14.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (pageadapter == null) {
            return;
        }
        int itemsLastIndex = pageadapter.getCount() - 1;    //数据集最后一项的索引
        int lastIndex = itemsLastIndex
                + 1;             //加上底部的loadMoreView项
    }

    @Override
    protected void onResume() {
        StartSearch();
        super.onResume();
    }

}
