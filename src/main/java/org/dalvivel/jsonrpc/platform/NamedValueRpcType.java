/*
 * Reads a JSON number as a Short and pairs it with the id type taken from the named-value type
 * string; writing emits only the stored value.
 */
package org.dalvivel.jsonrpc.platform;

import org.dalvivel.jsonrpc.NamedValue;
import org.dalvivel.jsonrpc.RpcTypes;

final class NamedValueRpcType implements RpcType {

    /**
     * Parsed once at class load through the shared cache; its null wrapper lets a JSON null pass
     * through as a null Short.
     */
    private static final RpcType sShort = RpcTypeParser.parse("short");
    private final String mIdtype;


    public NamedValueRpcType(String rpcType) {
        mIdtype = RpcTypes.getNamedValueTidType(rpcType);
    }


    @Override
    public Object fromJson(Object jsonValue) {
        Short val = (Short) sShort.fromJson(jsonValue);
        return NamedValue.create(mIdtype, val);
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        NamedValue val = (NamedValue) value;
        writer.writeValue(val.getValue());
    }
}
