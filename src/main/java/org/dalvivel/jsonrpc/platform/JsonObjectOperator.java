/*
 * Gives read access to a native JSON object: key iteration, lookups with or without a default, and
 * the wrapped object.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.Iterator;

public interface JsonObjectOperator {
    int length();
    Iterator<String> keys();
    
    Object get(String key);
    int getInt(String key);
    String getString(String key);
    String getString(String key, String def);
    
    Object getNative();
}
