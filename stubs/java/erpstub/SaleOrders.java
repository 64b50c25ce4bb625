/*
 * Part of the stand-in for the company's ERP server: sales orders and what the order screens look
 * up. Goods, buyers, stores, accounting units, batch numbers and the other lookups come from the
 * data file; orders, stars, remarks and order profiles are kept per run, stars and profiles per
 * user. The display switches of the order screens are the data file's orderSettings.
 */
package erpstub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SaleOrders {
    static final String SEARCH = "/Sale/Sale/Rpcs/RpcSearch";
    static final String STATE = "namedvalue(/Sale/Sale/Enum/BillState)";
    static final String PROFILE = "/Sale/Sale/BO/UserProfile";
    private static final String ORDER = "/Sale/Sale/BO/MobileOrder";
    private static final String DETAIL = "/Sale/Sale/BO/MobileOrder_Detail";
    private static final String RATIO = "/Sale/Sale/BO/GoodsRatio";
    private static final String RPC = "/Sale/Sale/Rpcs/MobileOrderRpc/";
    private static final String[] SETTINGS = {"CheckIsOrNotShowBalance", "CheckIsOrNotShowSecond",
            "CheckIsOrNotShowAccountingUnitAndStore", "CheckIsEditSecond", "CheckIsEditMain", "ShowRemark",
            "CheckEditPriceRole", "CheckIsOrNotShowPolicyPrice", "CheckIsOrNotShowBatchNo"};

    private final ErpServer server;
    private final Bills orders;

    SaleOrders(final ErpServer server) {
        this.server = server;
        orders = new Bills(server, "Details");
        server.type(SEARCH, "SearchKey str", "SearchKey2 str", "Starred bool", "Date1 datetime", "PageIndex int",
                "PageSize int", "LastMaxId long");
        server.namedValue("/Sale/Sale/Enum/BillState", "未审核", "已审核");
        server.namedValue("/Sale/Sale/Enum/TakeGoods_Type", "公司配送", "客户自运", "物流配送");
        server.namedValue("/Sale/Sale/Enum/OrderFarePayer", "购方", "供方");
        server.namedValue("/Sale/Sale/Enum/OrderCarriageManner", "计重", "包车");
        server.type(ORDER, "ID long", "BillState " + STATE + "=0", "Date datetime", "Buyer_ID long", "Buyer_Name str",
                "AccountingUnit_ID long", "AccountingUnit_Name str", "Store_ID long", "Store_Name str", "Remark str",
                "Details onetomany(" + DETAIL + ")");
        server.type(DETAIL, "ID long", "Goods_ID long", "Goods_Name str", "Goods_Code str", "Goods_Spell str",
                "Number money", "SecondNumber money", "Price money", "PolicyPrice money",
                "Goods_SecondaryUnit1RelativeRatio money", "Goods_SecondaryUnit1Ratio money", "LeftRatio money",
                "RightRatio money", "BatchNo_ID long", "BatchNo_Name str", "Remark str", "LastInfo str");
        server.type(RATIO, "Goods_SecondaryUnit1RelativeRatio money", "Goods_SecondaryUnit1Ratio money",
                "LeftRatio money", "RightRatio money");
        server.type(PROFILE, "AccountingUnit_Name str", "Order_SystemSign_Name str", "OrderSaleType_Name str",
                "MobileAdjustGoodsBill_AccountingUnit_Name str",
                "TakeGoods_Type namedvalue(/Sale/Sale/Enum/TakeGoods_Type)",
                "OrderFarePayer namedvalue(/Sale/Sale/Enum/OrderFarePayer)",
                "OrderCarriageManner namedvalue(/Sale/Sale/Enum/OrderCarriageManner)");

        server.method(RPC + "Load", ORDER, c -> orders.load(c.id(0)), "long");
        server.method(RPC + "EnableCheck", "bool", c -> orders.get(c.id(0)).optInt("BillState") == 0, "long");
        server.method(RPC + "EnableUnCheck", "bool", c -> orders.get(c.id(0)).optInt("BillState") == 1, "long");
        server.method(RPC + "Check", "void", c -> {
            orders.setState(c.id(0), 0, 1);
            return null;
        }, "long");
        server.method(RPC + "UnCheck", "void", c -> {
            orders.setState(c.id(0), 1, 0);
            return null;
        }, "long");
        server.method(RPC + "Delete", "void", c -> {
            orders.delete(c.id(0));
            return null;
        }, "long");
        server.method(RPC + "Insert", "long", c -> orders.insert(c.obj(0), c.user), ORDER);
        server.method(RPC + "Update", "void", c -> {
            orders.update(c.obj(0));
            return null;
        }, ORDER);
        server.method(RPC + "Search", "table", c -> orders.search(c, true, "Date", "Number", "Money",
                "ID long,Money money,Buyer_Name str,Date datetime"), SEARCH);
        for (String setting : SETTINGS) {
            server.method(RPC + setting, "bool", c -> server.data.getJSONObject("orderSettings").getBoolean(setting));
        }
        server.method(RPC + "GetBlance", "money", c -> {
            JSONObject buyer = ErpServer.find(server.list("buyers"), "ID", c.id(0));
            if (buyer == null) {
                return null;
            }
            BigDecimal balance = ErpServer.money(buyer, "Balance");
            for (JSONObject order : orders.bills.values()) {
                if (order.optLong("Buyer_ID") == c.id(0) && order.optInt("BillState") == 1) {
                    balance = balance.add(total(order.getJSONArray("Details"), "Number"));
                }
            }
            return balance;
        }, "long");
        server.method(RPC + "GetLeftAndRightRatio", RATIO, c -> {
            JSONObject goods = goods(c.id(1));
            return ErpServer.json("Goods_SecondaryUnit1RelativeRatio", goods.get("RelativeRatio"),
                    "Goods_SecondaryUnit1Ratio", goods.get("Ratio"), "LeftRatio", goods.get("LeftRatio"),
                    "RightRatio", goods.get("RightRatio"));
        }, "long", "long");
        server.method(RPC + "GetPolicyPrice", "money", c -> goods(c.id(0)).get("PolicyPrice"),
                "long", "long", "datetime", "long");
        lookupSearch(RPC + "StoreSearch", "stores");
        lookupSearch(RPC + "AccountingUnitSearch", "accountingUnits");
        lookupSearch(RPC + "BatchNoSearch", "batchNos");
        server.method(RPC + "LoadUserProfile", PROFILE, c -> server.userData(c.str(0)).opt("orderProfile"), "str");
        server.method(RPC + "UpdateUserProfile", "void", c -> {
            server.userData(c.str(0)).put("orderProfile", c.obj(1));
            return null;
        }, "str", PROFILE);

        server.method("/Sale/Sale/Rpcs/MobileOrderGoodsRpc/Search", "table", c -> starredTable(server, c, "goods", "Goods",
                "ID long,Name str,Code str,Spell str,Starred bool", false), SEARCH);
        server.method("/Sale/Sale/Rpcs/MobileOrderBuyerRpc/Search", "table", c -> starredTable(server, c, "buyers", "Buyers",
                "ID long,Name str,Code str,Starred bool", true), SEARCH);
        server.method("/Sale/Sale/Rpcs/MobileOrderBuyerRpc/Search2", "table", c -> starredTable(server, c, "buyers", "Buyers",
                "ID long,Name str,Code str,Starred bool", false), SEARCH);
        star("/Sale/Sale/Rpcs/MobileOrder_User_GoodsRpc/Add", "Goods", true);
        star("/Sale/Sale/Rpcs/MobileOrder_User_GoodsRpc/Remove", "Goods", false);
        star("/Sale/Sale/Rpcs/MobileOrder_User_BuyerRpc/Add", "Buyers", true);
        star("/Sale/Sale/Rpcs/MobileOrder_User_Buyerrpc/Remove", "Buyers", false);

        server.method("/Sale/Sale/Rpcs/MobileOrderRemarkRpc/Load", "[str]", c -> {
            JSONArray remarks = new JSONArray(server.data.getJSONArray("remarks").toString());
            JSONArray own = c.userData().optJSONArray("remarks");
            for (int i = 0; own != null && i < own.length(); i++) {
                remarks.put(own.get(i));
            }
            return remarks;
        });
        server.method("/Sale/Sale/Rpcs/MobileOrderRemarkRpc/Save", "void", c -> {
            String remark = c.obj(0).optString("SearchKey");
            if (!remark.isEmpty()) {
                JSONArray own = c.userData().optJSONArray("remarks");
                c.userData().put("remarks", (own == null ? new JSONArray() : own).put(remark));
            }
            return null;
        }, SEARCH);
        for (String[] lookup : new String[][] {{"LoadAccountingUnit", "accountingUnits"}, {"LoadSystemSign", "systemSigns"},
                {"LoadSaleType", "saleTypes"}, {"LoadDept", "depts"}, {"LoadStore", "stores"}}) {
            server.method("/Sale/Sale/Rpcs/MobileLoadRpc/" + lookup[0], "table",
                    c -> ErpServer.table("ID long,Name str", server.list(lookup[1])));
        }
        server.method("/Sale/SaleXiWang/Rpcs/OrderRpc/GetLastOrderInfo", "[" + DETAIL + "]", this::lastOrderLines,
                "long", "datetime", "int", "onetomany(" + DETAIL + ")");
    }

    /**
     * The lines sent, then the goods of the buyer's latest order up to the given date that they lack;
     * every line of such goods gets the last quantity as LastInfo. Type 0 copies that quantity onto
     * the added lines, type 1 leaves it to the user.
     */
    private Object lastOrderLines(ErpServer.Call c) throws JSONException {
        JSONObject last = null;
        for (JSONObject order : orders.bills.values()) {
            if (order.optLong("Buyer_ID") == c.id(0) && ErpServer.millis(order.get("Date")) <= ErpServer.millis(c.str(1))) {
                last = order;
            }
        }
        JSONArray lines = new JSONArray();
        JSONObject sent = c.obj(3);
        for (String part : new String[] {"_data", "_modified", "_new"}) {
            for (JSONObject line : ErpServer.objects(sent.optJSONArray(part))) {
                lines.put(line);
            }
        }
        for (JSONObject old : ErpServer.objects(last == null ? null : last.getJSONArray("Details"))) {
            JSONObject line = ErpServer.find(ErpServer.objects(lines), "Goods_ID", old.optLong("Goods_ID"));
            if (line == null) {
                line = new JSONObject(old.toString());
                line.remove("ID");
                if (c.id(2) == 1) {
                    line.remove("Number");
                }
                lines.put(line);
            }
            line.put("LastInfo", "上次:" + ErpServer.money(old, "Number").stripTrailingZeros().toPlainString());
        }
        return lines;
    }

    static BigDecimal total(JSONArray lines, String numberField) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject line : ErpServer.objects(lines)) {
            sum = sum.add(ErpServer.money(line, numberField).multiply(ErpServer.money(line, "Price")));
        }
        return sum;
    }

    private JSONObject goods(long id) {
        JSONObject goods = ErpServer.find(server.list("goods"), "ID", id);
        if (goods == null) {
            throw new ErpServer.Fault(500, "存货不存在: " + id);
        }
        return goods;
    }

    private void lookupSearch(String method, String key) {
        server.method(method, "table", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : server.list(key)) {
                if (ErpServer.matches(c.obj(0).optString("SearchKey"), row, "Name")) {
                    rows.add(row);
                }
            }
            return ErpServer.table("ID long,Name str", rows);
        }, SEARCH);
    }

    /** The user's starred ids of one kind, first taken from the data file's user record. */
    static JSONObject stars(ErpServer server, ErpServer.Call c, String kind) throws JSONException {
        JSONObject stars = c.userData().optJSONObject("starred" + kind);
        if (stars == null) {
            stars = new JSONObject();
            JSONArray initial = server.user(c.user).optJSONArray("starred" + kind);
            for (int i = 0; initial != null && i < initial.length(); i++) {
                stars.put(initial.getString(i), true);
            }
            c.userData().put("starred" + kind, stars);
        }
        return stars;
    }

    private void star(String method, String kind, boolean on) {
        server.method(method, "void", c -> {
            if (on) {
                stars(server, c, kind).put(String.valueOf(c.id(0)), true);
            } else {
                stars(server, c, kind).remove(String.valueOf(c.id(0)));
            }
            return null;
        }, "long");
    }

    /**
     * A picker search: SearchKey in the name, code or spelling, Starred (when sent) against the user's
     * stars, and for a buyer search of the user's own set, the buyers assigned to the user.
     */
    static JSONObject starredTable(ErpServer server, ErpServer.Call c, String key, String kind, String columns,
            boolean ownOnly) throws JSONException {
        JSONObject search = c.obj(0);
        JSONObject stars = stars(server, c, kind);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : server.list(key)) {
            boolean starred = stars.has(row.optString("ID"));
            boolean own = ErpServer.contains(row.optJSONArray("Users"), c.user);
            if (ErpServer.matches(search.optString("SearchKey"), row, "Name", "Code", "Spell")
                    && (search.isNull("Starred") || search.optBoolean("Starred") == starred) && (own || !ownOnly)) {
                rows.add(new JSONObject(row.toString()).put("Starred", starred));
            }
        }
        return ErpServer.table(columns, rows);
    }
}
