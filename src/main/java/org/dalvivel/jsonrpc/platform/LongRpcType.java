/*
 * Converts JSON numbers to Long and writes any Number as a long value.
 */
package org.dalvivel.jsonrpc.platform;

final class LongRpcType implements RpcType {

    @Override
    public Object fromJson(Object jsonValue) {
        Number val = Json.getValueOperator().asNumber(jsonValue);
        assert val != null;
        // longValue truncates fractions toward zero, so a JSON 3.9 reads as 3.
        return val.longValue();
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.writeValue(((Number) value).longValue());
    }
}
