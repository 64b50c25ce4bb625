/*
 * Converts JSON numbers to Short and writes any Number as a short.
 */
package org.dalvivel.jsonrpc.platform;

final class ShortRpcType implements RpcType {

    @Override
    public Object fromJson(Object jsonValue) {
        Number val = Json.getValueOperator().asNumber(jsonValue);
        assert val != null;
        // shortValue keeps the low 16 bits, so 70000 becomes 4464, and fractions are truncated.
        return val.shortValue();
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.writeValue(((Number) value).shortValue());
    }
}
