/*
 * Lets a value carry its own RPC type string for serialization.
 */
package org.dalvivel.jsonrpc.platform;

public interface HasRpcTypeString {
    String getTypeString();
}
