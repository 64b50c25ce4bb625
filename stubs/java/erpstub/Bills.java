/*
 * Part of the stand-in for the company's ERP server: one kind of bill kept in memory. A bill is
 * stored as the JSON the client sends, with its detail lines as a plain array; Insert and Update
 * apply the client's change set to the lines (_data and _modified replace lines by ID, _deleted
 * drops them, _new appends them with new IDs). Only a bill in state 0 can be changed.
 */
package erpstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Bills {
    private final ErpServer server;
    private final String detailProp;
    final Map<Long, JSONObject> bills = new LinkedHashMap<>();

    Bills(ErpServer server, String detailProp) {
        this.server = server;
        this.detailProp = detailProp;
    }

    JSONObject get(long id) {
        JSONObject bill = bills.get(id);
        if (bill == null) {
            throw new ErpServer.Fault(500, "单据不存在: " + id);
        }
        return bill;
    }

    JSONObject editable(long id) {
        JSONObject bill = get(id);
        if (bill.optInt("BillState") != 0) {
            throw new ErpServer.Fault(500, "单据已审核，不能修改: " + id);
        }
        return bill;
    }

    long insert(JSONObject sent, String user) throws JSONException {
        long id = server.newId();
        bills.put(id, store(sent, id, user, new JSONArray()));
        return id;
    }

    void update(JSONObject sent) throws JSONException {
        JSONObject old = editable(sent.optLong("ID"));
        long id = old.getLong("ID");
        bills.put(id, store(sent, id, old.optString("CreateUser_Name"),
                detailProp == null ? null : old.getJSONArray(detailProp)));
    }

    private JSONObject store(JSONObject sent, long id, String creator, JSONArray oldLines) throws JSONException {
        JSONObject bill = new JSONObject(sent.toString());
        bill.put("ID", id).put("BillState", 0).put("CreateUser_Name", creator);
        if (detailProp != null) {
            bill.put(detailProp, lines(oldLines, sent.optJSONObject(detailProp)));
        }
        return bill;
    }

    private JSONArray lines(JSONArray old, JSONObject change) throws JSONException {
        Map<Long, JSONObject> kept = new LinkedHashMap<>();
        for (JSONObject line : ErpServer.objects(old)) {
            kept.put(line.getLong("ID"), line);
        }
        List<JSONObject> added = new ArrayList<>();
        if (change != null) {
            for (JSONObject line : ErpServer.objects(change.optJSONArray("_deleted"))) {
                kept.remove(line.optLong("ID"));
            }
            for (String part : new String[] {"_data", "_modified", "_new"}) {
                for (JSONObject line : ErpServer.objects(change.optJSONArray(part))) {
                    if (!part.equals("_new") && kept.containsKey(line.optLong("ID"))) {
                        kept.put(line.optLong("ID"), line);
                    } else {
                        added.add(line.put("ID", server.newId()));
                    }
                }
            }
        }
        JSONArray result = new JSONArray();
        for (JSONObject line : kept.values()) {
            result.put(line);
        }
        for (JSONObject line : added) {
            result.put(line);
        }
        return result;
    }

    /** The bill as the client reads it, its lines under _data. */
    JSONObject load(long id) throws JSONException {
        JSONObject bill = new JSONObject(get(id).toString());
        if (detailProp != null) {
            bill.put(detailProp, ErpServer.json("_data", bill.getJSONArray(detailProp)));
        }
        return bill;
    }

    void setState(long id, int from, int to) throws JSONException {
        JSONObject bill = get(id);
        if (bill.optInt("BillState") != from) {
            throw new ErpServer.Fault(500, (to == 1 ? "单据不能审核: " : "单据不能撤销审核: ") + id);
        }
        bill.put("BillState", to);
    }

    /**
     * A list screen's search: the bills the user made (every user's with ownOnly false) on the day
     * and in the state asked, each with the total of its lines, quantity field times Price.
     */
    JSONObject search(ErpServer.Call c, boolean ownOnly, String dateField, String numberField, String totalField,
            String columns) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject bill : bills.values()) {
            if ((!ownOnly || bill.optString("CreateUser_Name").equals(c.user)) && ErpServer.listFilter(c.obj(0), bill, dateField)) {
                rows.add(new JSONObject(bill.toString()).put(totalField, SaleOrders.total(bill.getJSONArray(detailProp), numberField)));
            }
        }
        return ErpServer.table(columns + ",BillState " + SaleOrders.STATE, rows);
    }

    void delete(long id) {
        editable(id);
        bills.remove(id);
    }
}
