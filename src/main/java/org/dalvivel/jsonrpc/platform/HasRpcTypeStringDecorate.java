/*
 * Wraps any object together with an RPC type string so a caller can pair a value with a custom
 * type; both are set once, at construction.
 */
package org.dalvivel.jsonrpc.platform;

/**
 * 支持自定义RpcType：为对象附加RpcType字符串
 * 
 *
 */
public final class HasRpcTypeStringDecorate implements HasRpcTypeString {

    private String mTypeString;
    private final Object mObj;

    public HasRpcTypeStringDecorate(Object obj, String typeString) {
        mTypeString = typeString;
        mObj = obj;
    }

    public Object getObj() {
        return mObj;
    }

    @Override
    public String getTypeString() {
        return mTypeString;
    }
}
