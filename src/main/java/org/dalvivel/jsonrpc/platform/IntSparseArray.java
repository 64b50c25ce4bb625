/*
 * Describes an int-keyed map that also exposes its entries by position through keyAt and valueAt,
 * from 0 to size() minus one.
 */
package org.dalvivel.jsonrpc.platform;

/**
 * 替代Android的SparseArray
 * 
 *
 * @param <E>
 */
public interface IntSparseArray<E> {
    E get(int key);
    
    void put(int key,E value);
    
    int keyAt(int index);
    
    E valueAt(int index);
    
    int size();
    
    /**
     * NOTE: please ensure the <code>key</code> be the biggest key
     * @param key
     * @param rpc
     */
    void append(int key,E rpc);
}
