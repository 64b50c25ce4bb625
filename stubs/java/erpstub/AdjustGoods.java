/*
 * Part of the stand-in for the company's ERP server: stock-adjust bills, which move goods from one
 * buyer to another. Every user's bills are listed; the bill keeps its creator, and the out-buyer
 * comes from the user's own buyer set. Whether the out date may be changed is the data file's
 * adjustSettings.
 */
package erpstub;

final class AdjustGoods {
    private static final String RPC = "/Sale/SaleXiWang/Rpcs/MobileAdjustGoodsBillRpc/";
    private static final String BILL = "/Sale/Sale/BO/AdjustGoodsBill";
    private static final String DETAIL = "/Sale/Sale/BO/AdjustGoodsBill_OutDetail";

    AdjustGoods(final ErpServer server) {
        final Bills bills = new Bills(server, "OutDetails");
        server.type(BILL, "ID long", "BillState " + SaleOrders.STATE + "=0", "AdjustOutDate datetime",
                "AdjustOutBuyer_ID long", "AdjustOutBuyer_Name str", "AdjustInBuyer_ID long", "AdjustInBuyer_Name str",
                "Remark str", "CreateUser_Name str", "OutDetails onetomany(" + DETAIL + ")");
        server.type(DETAIL, "ID long", "Goods_ID long", "Goods_Name str", "Goods_Code str", "Goods_Spell str",
                "UnitNum money", "Price money");

        server.method(RPC + "EnableLockAdjustOutDate", "bool",
                c -> server.data.getJSONObject("adjustSettings").getBoolean("EnableLockAdjustOutDate"));
        server.method(RPC + "Load", BILL, c -> bills.load(c.id(0)), "long");
        server.method(RPC + "EnableCheck", "bool", c -> bills.get(c.id(0)).optInt("BillState") == 0, "long");
        server.method(RPC + "Insert", "long", c -> bills.insert(c.obj(0), c.user), BILL);
        server.method(RPC + "Update", "void", c -> {
            bills.update(c.obj(0));
            return null;
        }, BILL);
        server.method(RPC + "Check", "void", c -> {
            bills.setState(c.id(0), 0, 1);
            return null;
        }, "long");
        server.method(RPC + "Delete", "void", c -> {
            bills.delete(c.id(0));
            return null;
        }, "long");
        server.method(RPC + "Search", "table", c -> bills.search(c, false, "AdjustOutDate", "UnitNum", "OutMoney",
                "ID long,OutMoney money,AdjustOutBuyer_Name str,AdjustOutDate datetime"), SaleOrders.SEARCH);
        server.method(RPC + "SearchBuyerByUserVsBuyerSet", "table", c -> SaleOrders.starredTable(server, c, "buyers",
                "Buyers", "ID long,Name str,Code str,Starred bool", true), SaleOrders.SEARCH);
    }
}
