/*
 * Part of the stand-in for the company's ERP server: return bills, the goods and sold lines a
 * return picks from, and the returns profile kept per user. Sold lines are the data file's
 * saleOutStore records.
 */
package erpstub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class Returns {
    private static final String RPC = "/Sale/Returns/Rpcs/MobileReturnRpc/";
    private static final String RETURN = "/Sale/Returns/BO/MobileReturn";
    private static final String DETAIL = "/Sale/Returns/BO/MobileReturn_Detail";
    private static final String PROFILE = "/Sale/Returns/BO/UserProfile";
    private static final String[] MANNERS = {"退货拉回", "丢弃或销毁"};

    Returns(final ErpServer server) {
        final Bills returns = new Bills(server, "Details");
        server.type(RETURN, "ID long", "BillState " + SaleOrders.STATE + "=0", "ReturnsTime datetime", "Buyer_ID long",
                "Buyer_Name str", "Remark str", "Details onetomany(" + DETAIL + ")");
        server.type(DETAIL, "ID long", "Goods_ID long", "Goods_Name str", "UnitNum money", "Price money",
                "SaleOutStore_ID long");
        server.namedValue("/Sale/Returns/Enum/ReturnsManner", MANNERS);
        server.type(PROFILE, "ReturnsRecord_Dept_Name str", "ReturnsRecord_Store_Name str",
                "ReturnsRecord_ReturnsType_Name str", "ReturnsRecord_AccountingUnit_Name str",
                "ReturnsRecord_ReturnsManner namedvalue(/Sale/Returns/Enum/ReturnsManner)");

        server.method(RPC + "Load", RETURN, c -> returns.load(c.id(0)), "long");
        server.method(RPC + "EnableCheck", "bool", c -> returns.get(c.id(0)).optInt("BillState") == 0, "long");
        server.method(RPC + "Insert", "long", c -> returns.insert(c.obj(0), c.user), RETURN);
        server.method(RPC + "Update", "void", c -> {
            returns.update(c.obj(0));
            return null;
        }, RETURN);
        server.method(RPC + "Check", "void", c -> {
            returns.setState(c.id(0), 0, 1);
            return null;
        }, "long");
        server.method(RPC + "Delete", "void", c -> {
            returns.delete(c.id(0));
            return null;
        }, "long");
        server.method(RPC + "Search", "table", c -> returns.search(c, true, "ReturnsTime", "UnitNum", "Money",
                "ID long,Money money,Buyer_Name str,ReturnsTime datetime"), SaleOrders.SEARCH);
        server.method(RPC + "SearchSaleOutStore", "table", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sold : server.list("saleOutStore")) {
                if (sold.optLong("Buyer_ID") == c.obj(0).optLong("LastMaxId")
                        && ErpServer.matches(c.obj(0).optString("SearchKey"), sold, "Goods_Name")) {
                    rows.add(sold);
                }
            }
            return ErpServer.table("ID long,SaleOutStore_ID long,Goods_ID long,Goods_Name str,Price money", rows);
        }, SaleOrders.SEARCH);
        server.method("/Sale/Returns/Rpcs/MobileReturnGoodsRpc/Search", "table", c -> SaleOrders.starredTable(server,
                c, "goods", "Goods", "ID long,Name str,Code str,Starred bool,PolicyPrice money,UnitNum money", false),
                SaleOrders.SEARCH);
        server.method(RPC + "LoadReturnsType", "table", c -> ErpServer.table("ID long,Name str", server.list("returnsTypes")));
        server.method(RPC + "LoadUserProfile", PROFILE, c -> server.userData(c.str(0)).opt("returnProfile"), "str");
        server.method(RPC + "UpdateUserProfile", "void", c -> {
            JSONObject profile = c.obj(1);
            profile.remove("ReturnsRecord_ReturnsManner");
            for (int i = 0; i < MANNERS.length; i++) {
                if (MANNERS[i].equals(c.str(2))) {
                    profile.put("ReturnsRecord_ReturnsManner", i);
                }
            }
            server.userData(c.str(0)).put("returnProfile", profile);
            return null;
        }, "str", PROFILE, "str");
    }
}
