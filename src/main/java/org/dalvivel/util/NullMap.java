/*
 * An always-empty, read-only Map handed out as one shared instance through
 * CollectionHelper.nullMap. Queries answer as an empty map would, the key, value and entry views
 * come from CollectionHelper's shared empty set, and every mutator throws
 * UnsupportedOperationException built by invalidOp, so the shared instance never changes.
 */
package org.dalvivel.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

final class NullMap<K, V> implements Map<K, V> {

    /**
     * Declared with the raw type so that a single instance can serve every K and V through
     * unchecked casts.
     */
    static final NullMap single = new NullMap();

    private NullMap() {
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean containsKey(Object key) {
        return false;
    }

    @Override
    public boolean containsValue(Object value) {
        return false;
    }

    @Override
    public V get(Object key) {
        return null;
    }

    @Override
    public V put(K key, V value) {
        throw invalidOp("put");
    }

    @Override
    public V remove(Object key) {
        throw invalidOp("remove");
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        throw invalidOp("putAll");
    }

    @Override
    public void clear() {
        throw invalidOp("clear");
    }

    @Override
    public Set<K> keySet() {
        return CollectionHelper.nullSet();
    }

    @Override
    public Collection<V> values() {
        return CollectionHelper.nullCollection();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return CollectionHelper.nullSet();
    }

    private static UnsupportedOperationException invalidOp(String op) {
        return new UnsupportedOperationException("NullMap do not allow " + op);
    }
}
