/*
 * Maps a byte array to and from a JSON string holding its Base64 text, with both directions
 * handled by the Platform codec.
 */
package org.dalvivel.jsonrpc.platform;

/**
 * Bin: byte[]
 *
 */
final class BinRpcType implements RpcType{
    @Override
    public Object fromJson(Object jsonValue) {
        return Platform.decodeBase64((String) jsonValue);
    }

    
    @Override
    public void toJson(JsonWriter writer, Object value) {
        byte[] bytes = (byte[]) value;
        writer.writeValue(Platform.encodeBase64(bytes));
    }    
}
