/*
 * Interns named enumeration values, keeping one NamedValue per short value for each id type, so
 * the same type and value always give back the same instance. The first create for a type calls
 * createArray, which asks NamedValueMeta for that type's value-to-name definitions and builds an
 * instance for each pair. Values missing from the definition are added later, on demand, with
 * their decimal text as the name.
 */
package org.dalvivel.jsonrpc;

import java.util.HashMap;

import org.dalvivel.jsonrpc.platform.HasRpcTypeString;
import org.dalvivel.jsonrpc.platform.IntSparseArray;
import org.dalvivel.jsonrpc.platform.Platform;

public final class NamedValue implements HasRpcTypeString {

    /**
     * Keyed by id type, then by value. create fills it and reset empties it.
     */
    private static final HashMap<String, IntSparseArray<NamedValue>> sInstancePool
            = new HashMap<String, IntSparseArray<NamedValue>>(0);

    private final short mValue;
    private final String mName;
    private final String mIdType;

    private NamedValue(String idType, short value, String name) {
        this.mValue = value;
        this.mName = name;
        this.mIdType = idType;
    }

    public short getValue() {
        return this.mValue;
    }

    public String getName() {
        return this.mName;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Synchronized on the class, so two threads cannot build separate pools or instances for one
     * type. Example: if 7 is not in the definition of type t, create(t, 7) stores and returns a
     * value named "7".
     */
    public synchronized static NamedValue create(String idtype, short val) {
        IntSparseArray<NamedValue> array = sInstancePool.get(idtype);
        if (array == null) {
            array = createArray(idtype);
            sInstancePool.put(idtype, array);
        }

        NamedValue result = array.get(val);
        if (result == null) {
            result = new NamedValue(idtype, val, Short.toString(val));
            array.put(val, result);
        }

        return result;
    }

    private static IntSparseArray<NamedValue> createArray(String idtype) {
        IntSparseArray<String> pairs = NamedValueMeta.get(idtype);
        IntSparseArray<NamedValue> result = Platform.newSparseArray(pairs.size());

        for (int i = 0; i < pairs.size(); i++) {
            int key = pairs.keyAt(i);
            NamedValue v = new NamedValue(idtype, (short) key, pairs.valueAt(i));
            result.append(key, v);
        }

        return result;
    }

    static void reset() {
        sInstancePool.clear();
    }

    public String getTypeString() {
        return RpcTypes.toNamedValue(mIdType);
    }
}
