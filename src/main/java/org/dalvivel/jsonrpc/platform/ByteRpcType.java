/*
 * Converts between JSON numbers and an unsigned 8-bit value held as a Java short, and rejects
 * values outside 0 to 255 when reading.
 */
package org.dalvivel.jsonrpc.platform;

import org.dalvivel.jsonrpc.JsonRpcException;

/**
 * dotnet byte is an unsigned 8-bit value.
 *
 */
final class ByteRpcType implements RpcType {
    @Override
    public Object fromJson(Object jsonValue) {
        Number val = Json.getValueOperator().asNumber(jsonValue);
        assert val != null;
        short result = val.shortValue();
        // A short is used because 255 does not fit in a signed Java byte; for example, 300 passes
        // shortValue unchanged and is rejected here.
        if (result > 255 || result < 0) {
            throw new JsonRpcException("can not cast value " + result
                    + " to dotnet byte type");
        }
        return result;
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.writeValue(((Number) value).shortValue());
    }
}
