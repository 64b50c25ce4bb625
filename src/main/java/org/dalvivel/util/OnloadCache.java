/*
 * Concurrent cache that loads a value the first time its key is requested, through the subclass's
 * getValueForKey, and keeps it in a ConcurrentHashMap.
 */
package org.dalvivel.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class OnloadCache<K, V> {

    private final ConcurrentMap<K, V> mDict;

    public OnloadCache(int capacity) {
        this.mDict = new ConcurrentHashMap<K, V>(capacity);
    }

    public final boolean isEmpty() {
        return true;
    }

    public final V get(K key) {
        V result = mDict.get(key);
        // Two threads that miss at the same time may both load. putIfAbsent keeps the first stored
        // value, but each thread returns its own result. A null load throws KeyNotFoundException
        // and caches nothing, so a later get tries again.
        if (result == null) {
            result = getValueForKey(key);
            if (result != null) {
                mDict.putIfAbsent(key, result);
            } else {
                throw new KeyNotFoundException(String.format(
                        "Can not load key '%s' for '%s'", key, getClass()));
            }
        }
        return result;
    }

    protected abstract V getValueForKey(K key);
}
