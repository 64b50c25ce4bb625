/*
 * Reads a JSON boolean through the shared value operator and writes a Boolean back as a bare true
 * or false.
 */
package org.dalvivel.jsonrpc.platform;

final class BoolRpcType implements RpcType{
    @Override
    public Object fromJson(Object jsonValue) {
        return Json.getValueOperator().asBoolean(jsonValue);
    }
    
    @Override
    public void toJson(JsonWriter writer, Object value) {
        boolean b = (Boolean) value;
        writer.writeValue(b);
    }
}
