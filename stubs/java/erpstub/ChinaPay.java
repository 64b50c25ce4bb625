/*
 * Part of the stand-in for the company's ERP server: the card-payment profile kept per user, the
 * head offices and their cards from the data file, and the sale-out-store bills the user made,
 * grouped from the data file's saleOutStore lines. No payment is made here.
 */
package erpstub;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ChinaPay {
    private static final String RPC = "/Sale/SaleExportBase/ChinaPayRpc/";
    private static final String PROFILE = "/Sale/SaleExportBase/BO/ChinaPayProfile";
    private static final String BANK = "namedvalue(/Sale/SaleExportBase/Enum/BankType)";
    private static final String CERT = "namedvalue(/Sale/SaleExportBase/Enum/CertType)";
    private static final String CARD = "namedvalue(/Sale/SaleExportBase/Enum/CardType)";

    ChinaPay(final ErpServer server) {
        server.namedValue("/Sale/SaleExportBase/Enum/BankType", "工商银行", "建设银行", "农业银行");
        server.namedValue("/Sale/SaleExportBase/Enum/CertType", "身份证", "护照");
        server.namedValue("/Sale/SaleExportBase/Enum/CardType", "借记卡", "贷记卡");
        server.type(PROFILE, "AccountingUnit_Name str", "HeadOffice_ID long", "HeadOffice_Name str", "CardNo str",
                "UsrName str", "CertId str", "OpenBankId " + BANK, "CertType " + CERT, "CardType " + CARD);

        server.method(RPC + "LoadUserProfile", PROFILE, c -> c.userData().opt("payProfile"));
        server.method(RPC + "UpdateUserProfile", "void", c -> {
            JSONObject profile = c.obj(0);
            JSONObject office = ErpServer.find(server.list("headOffices"), "Name", profile.optString("HeadOffice_Name"));
            profile.put("HeadOffice_ID", office == null ? JSONObject.NULL : office.get("ID"));
            c.userData().put("payProfile", profile);
            return null;
        }, PROFILE);
        server.method(RPC + "LoadHeadOffice", "table", c -> ErpServer.table("ID long,Name str", server.list("headOffices")));
        server.method(RPC + "GetPayInfo", "table", c -> {
            List<JSONObject> cards = server.list("payInfo");
            cards.removeIf(card -> card.optLong("HeadOffice_ID") != c.id(0));
            return ErpServer.table("CardNo str,UsrName str,CertId str,OpenBankId " + BANK + ",CertType " + CERT
                    + ",CardType " + CARD, cards);
        }, "long");
        server.method(RPC + "GetCertType", "table", c -> names(server, "/Sale/SaleExportBase/Enum/CertType"));
        server.method(RPC + "GetBankType", "table", c -> names(server, "/Sale/SaleExportBase/Enum/BankType"));

        server.method("/Sale/SaleOutStore/Rpcs/MobileSaleOutStoreRpc/Search", "table", c -> {
            Map<Long, JSONObject> bills = new LinkedHashMap<>();
            for (JSONObject line : server.list("saleOutStore")) {
                if (line.optString("User").equals(c.user)) {
                    JSONObject buyer = ErpServer.find(server.list("buyers"), "ID", line.optLong("Buyer_ID"));
                    JSONObject bill = bills.computeIfAbsent(line.optLong("SaleOutStore_ID"), id -> ErpServer.json("ID", id,
                            "Buyer_Name", buyer.optString("Name"), "Date", ErpServer.date(line.optString("Date")), "Money", 0));
                    bill.put("Money", ErpServer.money(bill, "Money").add(ErpServer.money(line, "Number").multiply(ErpServer.money(line, "Price"))));
                }
            }
            return ErpServer.table("ID long,Buyer_Name str,Date datetime,Money money", bills.values());
        }, SaleOrders.SEARCH);
    }

    private static JSONObject names(ErpServer server, String idType) throws JSONException {
        return ErpServer.table("Value int,Name str", ErpServer.objects(server.namedValues(idType)));
    }
}
