/*
 * Reads a JSON number as an int and writes any Number back as an int, dropping any fraction.
 */
package org.dalvivel.jsonrpc.platform;

final class IntRpcType implements RpcType{
    @Override
    public Object fromJson(Object jsonValue) {
        return Json.getValueOperator().asNumber(jsonValue).intValue();
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.writeValue(((Number)value).intValue());
    }
}
