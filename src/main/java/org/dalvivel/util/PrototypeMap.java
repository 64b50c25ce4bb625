/*
 * Read-only map view that layers a child map over a base map: get looks in the child first and
 * falls back to the base, and key queries see the union of both key sets. Both maps are held by
 * reference, so later changes to them show through, and all mutators throw
 * UnsupportedOperationException.
 */
package org.dalvivel.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class PrototypeMap<K, V> implements Map<K, V> {

    private final Map<K, V> mChild;
    private final Map<K, V> mBase;
    private Set<K> mKeySet;

    public PrototypeMap(Map<K, V> child, Map<K, V> base) {
        mChild = child;
        mBase = base;
    }

    @Override
    public int size() {
        // Counts distinct keys across both maps, so a key present in both counts once.
        return keySet().size();
    }

    @Override
    public boolean isEmpty() {
        return mBase.isEmpty() && mChild.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return mChild.containsKey(key) || mBase.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        throw invalidOp("containsValue");
    }

    @Override
    public V get(Object key) {
        V result = mChild.get(key);
        // A key that the child maps to null also falls through to the base.
        if (result == null) {
            result = mBase.get(key);
        }
        return result;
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
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clear() {
        throw invalidOp("clear");
    }

    @Override
    public Set<K> keySet() {
        if (mKeySet == null) {
            // Guava's union is a live view, so building it once is enough to follow later changes
            // to either map.
            mKeySet = Sets.union(mChild.keySet(), mBase.keySet());
        }
        return mKeySet;
    }

    @Override
    public Collection<V> values() {
        throw invalidOp("values");
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // A fresh snapshot: the base is copied first and the child's putAll overwrites shared
        // keys, so base {a=1,b=2} with child {b=3} gives {a=1,b=3}. Changes to the returned set do
        // not reach either map.
        HashMap<K, V> map = Maps.newHashMap(mBase);
        map.putAll(mChild);
        return map.entrySet();
    }

    private static UnsupportedOperationException invalidOp(String op) {
        return new UnsupportedOperationException(op + " is not supported");
    }
}
