/*
 * Casts a native JSON scalar to a string, number or boolean.
 */
package org.dalvivel.jsonrpc.platform;

public interface JsonValueOperator {

    String asString(Object nativeJsonValue);

    Number asNumber(Object nativeJsonValue);
    
    Boolean asBoolean(Object nativeJsonValue);
}
