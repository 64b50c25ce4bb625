/*
 * Part of the stand-in for the company's ERP server: shop day-end settlements, the data file's
 * branchOrders, newest first. There is no Insert: a settlement a test adds to that array shows up
 * in the next search. Which amounts may be edited is the data file's branchOrderSettings; Update
 * stores what it is sent while the settlement is unchecked.
 */
package erpstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class BranchOrders {
    private static final String RPC = "/Sale/BranchOrder/Rpcs/MobileBranchOrderRpc/";
    private static final String BILL = "/Sale/BranchOrder/BO/BranchOrder";
    private static final String COLUMNS = "ID long,Buyer_Name str,BillDate datetime,DiffReadyMoney money,TodayLoadMoney money";
    private static final String[] MONEY = {"TodayLoadMoney", "LeftMoney", "LossMoney", "RealityLoadMoney",
            "TodaySaleMoney", "YesterdayLeftMoney", "AdjustMoney", "BankCard", "GetGoodsTicket", "ReturnMoney",
            "StatPayMoney", "ReadyMoney", "WxMoney", "ZfbMoney", "DzdpMoney", "Nuomi", "Shoukuanka", "Changduan",
            "MeituanWaimai", "BaiduWaimai", "Eleme", "TodayLeftMoney", "MoneyCard", "LongMoney", "Coupons",
            "MembershipCard", "LoadBoxNumber", "RemainGoodsMoney", "ReturnBoxNumber", "EmptyBoxNumber", "DiffReadyMoney"};

    BranchOrders(final ErpServer server) {
        List<String> props = new ArrayList<>();
        Collections.addAll(props, "ID long", "BillState " + SaleOrders.STATE + "=0", "Buyer_Name str", "Dept_Name str",
                "CreateBillUser str", "Remark str", "BillDate datetime", "LossRate decimal");
        for (String money : MONEY) {
            props.add(money + " money");
        }
        JSONObject settings = server.data.optJSONObject("branchOrderSettings");
        for (Iterator<String> flags = settings.keys(); flags.hasNext(); ) {
            props.add(flags.next() + " bool");
        }
        server.type(BILL, props.toArray(new String[0]));

        server.method(RPC + "Search", "table", c -> {
            JSONObject search = c.obj(0);
            List<JSONObject> rows = found(server, search, 0);
            int from = search.optInt("PageIndex") * search.optInt("PageSize");
            return ErpServer.table(COLUMNS, rows.subList(Math.min(from, rows.size()),
                    Math.min(from + search.optInt("PageSize"), rows.size())));
        }, SaleOrders.SEARCH);
        server.method(RPC + "SearchRefresh", "table", c -> {
            List<JSONObject> rows = found(server, c.obj(0), c.obj(0).optLong("LastMaxId"));
            Collections.reverse(rows);
            return ErpServer.table(COLUMNS, rows);
        }, SaleOrders.SEARCH);
        server.method(RPC + "Load", BILL, c -> {
            JSONObject bill = new JSONObject(get(server, c.id(0)).toString());
            for (Iterator<String> flags = settings.keys(); flags.hasNext(); ) {
                String flag = flags.next();
                bill.put(flag, settings.get(flag));
            }
            return bill;
        }, "long");
        server.method(RPC + "Update", "void", c -> {
            JSONObject old = get(server, c.obj(0).optLong("ID"));
            if (old.optInt("BillState") != 0) {
                throw new ErpServer.Fault(500, "单据已审核，不能修改: " + old.optLong("ID"));
            }
            JSONObject sent = c.obj(0);
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!settings.has(key)) {
                    old.put(key, sent.get(key));
                }
            }
            return null;
        }, BILL);
    }

    /** The settlements, their data-file days turned into the wire form the first time they are read. */
    private static List<JSONObject> bills(ErpServer server) throws JSONException {
        List<JSONObject> bills = server.list("branchOrders");
        for (JSONObject bill : bills) {
            if (!bill.optString("BillDate").startsWith("/Date(")) {
                bill.put("BillDate", ErpServer.date(bill.optString("BillDate")));
            }
        }
        return bills;
    }

    private static JSONObject get(ErpServer server, long id) throws JSONException {
        JSONObject bill = ErpServer.find(bills(server), "ID", id);
        if (bill == null) {
            throw new ErpServer.Fault(500, "单据不存在: " + id);
        }
        return bill;
    }

    /** The settlements newer than afterId on the day and in the state asked, newest first. */
    private static List<JSONObject> found(ErpServer server, JSONObject search, long afterId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject bill : bills(server)) {
            if (bill.optLong("ID") > afterId && ErpServer.listFilter(search, bill, "BillDate")) {
                rows.add(bill);
            }
        }
        rows.sort((a, b) -> Long.compare(b.optLong("ID"), a.optLong("ID")));
        return rows;
    }
}
