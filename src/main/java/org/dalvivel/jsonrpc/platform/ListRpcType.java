/*
 * Converts between JSON arrays and Java Lists, passing each element to the item RpcType resolved
 * from the list type string at construction. Decoding always builds an ArrayList sized to the JSON
 * array. Encoding walks any Iterable in order, and a Java array value is rejected with
 * JsonRpcException.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.ArrayList;
import java.util.List;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcTypes;

/**
 * List: 对应Java/C#语义为：有序集合
 * 
 * NOTE: <b>不支持遍历源java original array/原始数组</b>
 * 
 *
 */
final class ListRpcType implements RpcType {
    private final RpcType mItemType;

    public ListRpcType(String rpcType) {
        String itemRpcType = RpcTypes.getListItemType(rpcType);
        // The item type is parsed once per instance, so every element reuses the same converter.
        mItemType = RpcTypeParser.parse(itemRpcType);
    }

    @Override
    public Object fromJson(Object jsonValue) {
        JsonArrayOperator json = Json.createArrayOperator(jsonValue);
        // The value must be a JSON array: for null, the operator is null and length() cannot be
        // called.
        List<Object> result = new ArrayList<Object>(json.length());

        for (int i = 0; i < json.length(); i++) {
            Object itemJson = json.get(i);
            result.add(mItemType.fromJson(itemJson));
        }
        return result;
    }

    /**
     * convert List; arrays are rejected
     */
    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.beginArray();

        // Arrays are checked first because they are not Iterable and would fail the cast in
        // listToJson.
        if (value.getClass().isArray()) {
            arrayToJson(writer, value);

        } else {
            listToJson(writer, value);
        }
        writer.endArray();
    }

    /**
     * 
     * @param writer
     * @param array
     */
    private void arrayToJson(JsonWriter writer, Object array) {
        throw new JsonRpcException("JsonRpc can not use array, use ArrayList<> instead");
    }

    /**
     * @param writer
     * @param value
     */
    private void listToJson(JsonWriter writer, Object value) {
        for (Object item : (Iterable<?>) value) {
                // Each element's trailing comma comes from the writer, and endArray removes the
                // last one.
                mItemType.toJson(writer, item);
        }
    }
}
