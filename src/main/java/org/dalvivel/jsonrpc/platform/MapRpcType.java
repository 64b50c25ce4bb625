/*
 * Converts between JSON objects and Java maps whose keys are strings, converting each value with
 * the converter parsed from the map's value type. The constructor rejects any other key type with
 * JsonRpcException, so an unsupported map type fails when it is first parsed rather than when data
 * arrives.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcTypes;

final class MapRpcType implements RpcType {

    private final RpcType mValueType;

    public MapRpcType(String rpcType) {
        checkMapKeyType(rpcType);

        String valueType = RpcTypes.getMapValueType(rpcType);
        mValueType = RpcTypeParser.parse(valueType);
    }

    @Override
    public Object fromJson(Object jsonValue) {
        JsonObjectOperator obj = Json.createObjectOperator(jsonValue);
        // Keys stay as the JSON strings; values go through the wrapped value converter, so a JSON
        // null value becomes a null entry.
        Map<Object, Object> result = new HashMap(obj.length());
        Iterator<String> iter = obj.keys();

        while (iter.hasNext()) {
            String key = iter.next();
            Object value = obj.get(key);
            result.put(key, mValueType.fromJson(value));
        }

        return result;
    }

    private static void checkMapKeyType(String rpcType) {
        if (!getMapKeyType(rpcType).equals("str")) {
            String message = "jsonrpc android client only support `str' map key. " + rpcType;
            throw new JsonRpcException(message);
        }
    }

    // The key type sits between the opening bracket and the first ':'.
    private static String getMapKeyType(String rpcType) {
        // With no ':' indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        int end = rpcType.indexOf(':');
        return rpcType.substring(1, end);
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.beginObject();
        // Keys are treated as strings, and property order follows the map's own iteration order.
        Map<String, ?> map = (Map) value;

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object itemValue = entry.getValue();
            writer.writePropertyName(entry.getKey());
            mValueType.toJson(writer, itemValue);
        }

        writer.endObject();
    }
}
