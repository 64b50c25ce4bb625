/*
 * Reads a JSON number as an exact BigDecimal built from its text form, and writes any Number back
 * as a double.
 */
package org.dalvivel.jsonrpc.platform;

import java.math.BigDecimal;

final class DecimalRpcType implements RpcType{
    @Override
    public Object fromJson(Object jsonValue) {
        // use BigDecimal parse jsonValue is more safe than Number type
        return new BigDecimal(jsonValue.toString());
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.writeValue(((Number)value).doubleValue());
    }
}
