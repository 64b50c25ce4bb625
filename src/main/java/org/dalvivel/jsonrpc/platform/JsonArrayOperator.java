/*
 * Gives read-only access to a native JSON array: indexed elements, the length and the wrapped
 * object.
 */
package org.dalvivel.jsonrpc.platform;

public interface JsonArrayOperator {
    Object get(int i);
    int length();

    Object getNative();
}
