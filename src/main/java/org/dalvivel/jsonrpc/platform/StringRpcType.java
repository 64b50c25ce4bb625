/*
 * Passes JSON strings through; writing casts the value to String, so a non-string throws
 * ClassCastException.
 */
package org.dalvivel.jsonrpc.platform;

final class StringRpcType implements RpcType {

    @Override
    public Object fromJson(Object jsonValue) {
        return Json.getValueOperator().asString(jsonValue);
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.writeValue((String) value);
    }
}
