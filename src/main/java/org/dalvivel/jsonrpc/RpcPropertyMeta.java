/*
 * Describes one property of an rpc object or table column: its name, its rpc type string and the
 * value a new object starts with.
 */
package org.dalvivel.jsonrpc;

public final class RpcPropertyMeta {

    private final String mName;
    private final String mType;
    private final Object mDefaultValue;

    public RpcPropertyMeta(String name, String type, Object defaultValue) {
        mName = name;
        mType = type;
        mDefaultValue = defaultValue;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }
}
