/*
 * Part of the stand-in for the company's ERP server: the Hatch subsystem's breeding logs. The
 * accounting units, farms, batches and cages, and the logs it starts with, come from the data
 * file's hatch section; a log sent with the IDs of its choices is stored with their names.
 */
package erpstub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class Hatch {
    private static final String RPC = "/Hatch/BreedingPoultry/Rpcs/MobileBreedLogRpc/";
    private static final String LOG = "/Hatch/BreedingPoultry/BO/MobileBreedLog";
    private static final String STATE = "namedvalue(/Hatch/BreedingPoultry/Enum/BillState)";
    private static final String[][] CHOICES = {{"AccountingUnit", "accountingUnits"},
            {"BreedFactory", "factories"}, {"Batch", "batches"}, {"BreederCage", "cages"}};

    private final JSONObject hatch;

    Hatch(final ErpServer server) throws JSONException {
        hatch = server.data.getJSONObject("hatch");
        final Bills logs = new Bills(server, null);
        server.type("/Hatch/BreedingPoultry/Rpcs/RpcSearch", "SearchKey str", "SearchKey2 str");
        server.namedValue("/Hatch/BreedingPoultry/Enum/BillState", "未审核", "已审核");
        server.type(LOG, "ID long", "BillState " + STATE + "=0", "Date datetime", "AccountingUnit_ID long",
                "AccountingUnit_Name str", "BreedFactory_ID long", "BreedFactory_Name str", "Batch_ID long",
                "Batch_Name str", "BreederCage_ID long", "BreederCage_Name str", "DeadGong int", "DeadMu int",
                "TaoTaiGong int", "TaoTaiMu int", "EatSiLiaoDate str", "DrinkWater decimal");
        for (JSONObject log : ErpServer.objects(hatch.getJSONArray("logs"))) {
            log.put("Date", ErpServer.date(log.getString("Date")));
            logs.bills.put(log.getLong("ID"), named(log));
        }

        server.method(RPC + "LoadAccountintUnit", "table", c -> lookup("accountingUnits"));
        server.method(RPC + "LoadBreedFactory", "table", c -> lookup("factories"));
        server.method(RPC + "LoadBatch", "table", c -> lookup("batches"));
        server.method(RPC + "LoadBreederCage", "table", c -> lookup("cages"));
        server.method(RPC + "LoadMobileBreedLog", LOG, c -> logs.load(c.id(0)), "long");
        server.method(RPC + "Insert", "long", c -> {
            long id = logs.insert(c.obj(0), c.user);
            named(logs.get(id));
            return id;
        }, LOG);
        server.method(RPC + "Update", "void", c -> {
            logs.update(c.obj(0));
            named(logs.get(c.obj(0).optLong("ID")));
            return null;
        }, LOG);
        server.method(RPC + "Search", "table", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject log : logs.bills.values()) {
                if (ErpServer.listFilter(c.obj(0), log, "Date")) {
                    rows.add(log);
                }
            }
            return ErpServer.table("ID long,AccountingUnit_Name str,Date datetime,BreedFactory_Name str,Batch_Name str,"
                    + "BreederCage_Name str,BillState " + STATE, rows);
        }, "/Hatch/BreedingPoultry/Rpcs/RpcSearch");
    }

    private JSONObject lookup(String key) throws JSONException {
        return ErpServer.table("ID long,Name str", ErpServer.objects(hatch.getJSONArray(key)));
    }

    /** Puts the name of each chosen accounting unit, farm, batch and cage beside its ID. */
    private JSONObject named(JSONObject log) throws JSONException {
        for (String[] choice : CHOICES) {
            JSONObject row = ErpServer.find(ErpServer.objects(hatch.getJSONArray(choice[1])), "ID", log.opt(choice[0] + "_ID"));
            log.put(choice[0] + "_Name", row == null ? JSONObject.NULL : row.get("Name"));
        }
        return log;
    }
}
