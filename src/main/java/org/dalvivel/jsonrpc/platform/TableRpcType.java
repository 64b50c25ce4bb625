/*
 * Reads a table payload into a DFDataTable: `_meta` lists column objects with name, type and
 * defaultvalue, `rows` holds one positional array per row, and `sumrow` is an optional extra row
 * in the same layout. Columns are parsed first into an ordered map that becomes the metadata
 * shared by every row, then each array element is matched to the column at the same position and
 * converted with that column's type.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.RpcObject;
import org.dalvivel.jsonrpc.RpcObjectMeta;
import org.dalvivel.jsonrpc.RpcPropertyMeta;

final class TableRpcType implements RpcType {

    @Override
    public Object fromJson(Object jsonValue) {
        JsonObjectOperator obj = Json.createObjectOperator(jsonValue);

        Map<String, RpcPropertyMeta> cols = getTableColumns(obj);
        RpcObjectMeta meta = new RpcObjectMeta("table", cols);
        ArrayList<RpcObject> rows = getTableRows(obj, meta);
        RpcObject sumRow = getTableSumRow(obj, meta);

        return new DFDataTable(cols, rows, sumRow);
    }

    private static Map<String, RpcPropertyMeta> getTableColumns(JsonObjectOperator obj) {
        Map<String, RpcPropertyMeta> cols;
        // A null operator leaves the table with no columns.
        JsonArrayOperator meta = Json.createArrayOperator(obj.get("_meta"));
        if (meta != null) {
            cols = parseTableCols(meta);
        } else {
            cols = new HashMap(0);
        }
        return cols;
    }


    private static ArrayList<RpcObject> getTableRows(JsonObjectOperator obj, RpcObjectMeta rpcObjectMeta) {
        ArrayList<RpcObject> rows;
        JsonArrayOperator rowsJson = Json.createArrayOperator(obj.get("rows"));
        // Without `rows` the table is empty rather than failing.
        if (rowsJson == null) {
            rows = new ArrayList(0);
        } else {
            rows = doGetTableRows(rowsJson, rpcObjectMeta);
        }
        return rows;
    }


    private static RpcObject getTableSumRow(JsonObjectOperator obj, RpcObjectMeta meta) {
        RpcObject sumRow = null;
        Object sumRowJson = obj.get("sumrow");
        // An absent `sumrow` leaves the sum row null.
        if (sumRowJson != null) {
            sumRow = createRpcObject(meta, Json.createArrayOperator(sumRowJson));
        }
        return sumRow;
    }

    private static ArrayList<RpcObject> doGetTableRows(JsonArrayOperator rowsJson, RpcObjectMeta meta) {
        ArrayList<RpcObject> result = new ArrayList(rowsJson.length());
        for (int i = 0; i < rowsJson.length(); i++) {
            result.add(createRpcObject(meta, Json.createArrayOperator(rowsJson.get(i))));
        }
        return result;
    }

    private static Map<String, RpcPropertyMeta> parseTableCols(JsonArrayOperator meta) {
        // LinkedHashMap keeps `_meta` order, which the positional matching in createRpcObject
        // relies on; a repeated name replaces the earlier column but keeps its position.
        Map<String, RpcPropertyMeta> result = new LinkedHashMap(meta.length());
        return parsePropertyMetas(result, meta);
    }

    private static RpcObject createRpcObject(RpcObjectMeta meta, JsonArrayOperator jsonArrayOperator) {
        RpcObject result = new RpcObject("__tbl_row__", meta);
        int i = 0;
        Map<String, RpcPropertyMeta> props = meta.getProps();
        for (RpcPropertyMeta prop : props.values()) {
            String name = prop.getName();
            // Position i of the row array fills the i-th column: with columns id:int and name:str,
            // the row [1,"a"] gives id=1 and name="a". Null elements are stored as null without
            // conversion.
            Object value = jsonArrayOperator.get(i);
            if (value != null) {
                value = Json.toType(prop.getType(), value);
            }
            result.put(name, value);
            i++;
        }
        // Runs once, after all columns are filled.
        result.acceptChanges();
        return result;
    }


    private static RpcPropertyMeta parsePropertyMeta(JsonObjectOperator item) {
        String name = item.getString("name");
        String type = item.getString("type");
        Object defaultValue = item.get("defaultvalue");
        // The default value is converted to the column's own type before the metadata is built.
        defaultValue = Json.toType(type, defaultValue);
        return new RpcPropertyMeta(name, type, defaultValue);
    }

    static Map<String, RpcPropertyMeta> parsePropertyMetas(Map<String, RpcPropertyMeta> result, JsonArrayOperator meta) {
        for (int i = 0; i < meta.length(); i++) {
            JsonObjectOperator item = Json.createObjectOperator(meta.get(i));
            RpcPropertyMeta prop = parsePropertyMeta(item);
            result.put(prop.getName(), prop);
        }
        return result;
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
