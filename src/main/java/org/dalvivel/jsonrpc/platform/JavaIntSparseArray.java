/*
 * IntSparseArray on two parallel arrays kept sorted by key, so get and put find a key by binary
 * search and keyAt and valueAt walk the entries in ascending key order.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.Arrays;

/**
 * mKeys[0..mSize) is strictly ascending with no duplicates and mValues[i] belongs to mKeys[i]; the
 * slots from mSize onwards are unused.
 */
final class JavaIntSparseArray<E> implements IntSparseArray<E> {

    private int[] mKeys;
    private Object[] mValues;
    private int mSize;

    public JavaIntSparseArray(int initialCapacity) {
        // The capacity is at least 1, so doubling in put never leaves a zero-length array.
        mKeys = new int[Math.max(initialCapacity, 1)];
        mValues = new Object[mKeys.length];
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int key) {
        // Only the used prefix is searched; a miss gives a negative index and returns null, so a
        // stored null and a missing key read the same.
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        return i < 0 ? null : (E) mValues[i];
    }

    @Override
    public void put(int key, E value) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (i >= 0) {
            mValues[i] = value;
            return;
        }
        // ~i recovers the insertion point: with keys 2, 5 and 9, putting 7 makes binarySearch
        // return -3, ~(-3) is 2, and 7 goes in between 5 and 9.
        i = ~i;
        if (mSize == mKeys.length) {
            mKeys = Arrays.copyOf(mKeys, mSize * 2);
            mValues = Arrays.copyOf(mValues, mSize * 2);
        }
        // The tail is moved one slot right to open a gap at i before the new pair is written.
        System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
        System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
        mKeys[i] = key;
        mValues[i] = value;
        mSize++;
    }

    @Override
    public int keyAt(int index) {
        // index must lie in 0..size()-1; slots beyond that hold old or default entries.
        return mKeys[index];
    }

    @SuppressWarnings("unchecked")
    @Override
    public E valueAt(int index) {
        return (E) mValues[index];
    }

    @Override
    public int size() {
        return mSize;
    }

    @Override
    public void append(int key, E rpc) {
        // Unlike Android's append, a key smaller than existing keys is simply inserted in order.
        put(key, rpc);
    }
}
