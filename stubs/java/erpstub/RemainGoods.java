/*
 * Part of the stand-in for the company's ERP server: remain-goods bills, the goods a shop keeps
 * for a buyer, kept per run and listed for the user who made them.
 */
package erpstub;

final class RemainGoods {
    private static final String RPC = "/Sale/SaleXiWang/Rpcs/RemainGoodsRpc/";
    private static final String BILL = "/Sale/SaleXiWang/BO/RemainGoods";
    private static final String DETAIL = "/Sale/SaleXiWang/BO/RemainGoods_Detail";

    RemainGoods(final ErpServer server) {
        final Bills bills = new Bills(server, "Details");
        server.type(BILL, "ID long", "BillState " + SaleOrders.STATE + "=0", "Date datetime", "Buyer_ID long",
                "Buyer_Name str", "Details onetomany(" + DETAIL + ")");
        server.type(DETAIL, "ID long", "Goods_ID long", "Goods_Name str", "Number money", "Price money");
        server.method(RPC + "Load", BILL, c -> bills.load(c.id(0)), "long");
        server.method(RPC + "Insert", "long", c -> bills.insert(c.obj(0), c.user), BILL);
        server.method(RPC + "Update", "void", c -> {
            bills.update(c.obj(0));
            return null;
        }, BILL);
        server.method(RPC + "Search", "table", c -> bills.search(c, true, "Date", "Number", "Money",
                "ID long,Money money,Buyer_Name str,Date datetime"), SaleOrders.SEARCH);
    }
}
