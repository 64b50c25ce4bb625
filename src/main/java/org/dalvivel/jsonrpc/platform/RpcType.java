/*
 * Two-way converter between a JSON value and its Java value.
 */
package org.dalvivel.jsonrpc.platform;

interface RpcType {

    Object fromJson(Object jsonValue);
    
    void toJson(JsonWriter writer, Object value);
}
