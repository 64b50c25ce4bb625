/*
 * Converts a change-tracking ManyList to and from a JSON object whose arrays are converted item by
 * item with the converter parsed from the list's item type. Reading restores only the `_data`
 * array, while writing splits the list into unchanged, new, deleted and modified items under
 * `_data`, `_new`, `_deleted` and `_modified`.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.Collection;

import org.dalvivel.jsonrpc.ManyList;
import org.dalvivel.jsonrpc.RpcObject;
import org.dalvivel.jsonrpc.RpcTypes;
import org.dalvivel.jsonrpc.Tuple2;

final class ManyListRpcType implements RpcType {

    private final String mItemRpcType;
    private final RpcType mItemType;


    public ManyListRpcType(String rpcType) {
        // The item type string is derived from the full type and parsed once, so every item shares
        // one converter.
        mItemRpcType = RpcTypes.getManyListItemType(rpcType);
        mItemType = RpcTypeParser.parse(mItemRpcType);
    }

    @Override
    public Object fromJson(Object jsonValue) {
        ManyList result = ManyList.create(mItemRpcType);
        JsonObjectOperator value = Json.createObjectOperator(jsonValue);

        restoreFromJson(value, result);

        return result;
    }

    private void restoreFromJson(JsonObjectOperator value, ManyList result) {
        Object _data = value.get("_data");
        if (_data != null) {
            JsonArrayOperator arr = Json.createArrayOperator(_data);
            // A missing or empty `_data` returns the empty list without calling acceptChanges.
            if (arr.length() != 0) {
                fromJson(result, arr);
            }
        }
    }


    private void fromJson(ManyList result, JsonArrayOperator arr) {
        for (int i = 0; i < arr.length(); i++) {
            Object itemJson = arr.get(i);
            // The item converter must yield RpcObject values; anything else fails this cast with
            // ClassCastException.
            RpcObject item = (RpcObject) mItemType.fromJson(itemJson);
            result.add(item);
        }
        // Runs once after all items are added, not once per item.
        result.acceptChanges();
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.beginObject();

        ManyList list = (ManyList) value;
        // getItem1 holds the modified items, which are written under `_modified` below.
        Tuple2<Collection<RpcObject>, Collection<RpcObject>> changedUnChanged = list.getChangedUnChangedItems();
        putArrayField(writer, "_data", changedUnChanged.getItem2());//unchanged items
        putArrayField(writer, "_new", list.getNewItems());
        putArrayField(writer, "_deleted", list.getDeletedItems());
        putArrayField(writer, "_modified", changedUnChanged.getItem1());

        writer.endObject();
    }


    private void putArrayField(JsonWriter writer, String fieldName, Collection<RpcObject> list) {
        // An empty collection writes no property at all, so a list with two unchanged items and
        // one new one becomes {"_data":[a,b],"_new":[c]}.
        if (!list.isEmpty()) {
            writer.writePropertyName(fieldName);
            convertArray(writer, list);
        }
    }

    private void convertArray(JsonWriter writer, Collection<RpcObject> list) {
        writer.beginArray();

        for (RpcObject item : list) {
            mItemType.toJson(writer, item);
        }

        writer.endArray();
    }

}
