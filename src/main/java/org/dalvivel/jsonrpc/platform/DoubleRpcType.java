/*
 * Reads a JSON number through the shared value operator as a double, and writes any Number back as
 * a double.
 */
package org.dalvivel.jsonrpc.platform;

final class DoubleRpcType implements RpcType{
    @Override
    public Object fromJson(Object jsonValue) {
        Number val = Json.getValueOperator().asNumber(jsonValue);
        assert val != null;
        return val.doubleValue();
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.writeValue(((Number)value).doubleValue());
    }
}
