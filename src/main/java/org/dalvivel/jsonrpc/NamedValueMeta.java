/*
 * Loads and caches, per id type, the map from numeric value to display name for named values. On a
 * cache miss, get calls the server's GetDefinition method in the id type's subsystem. It turns the
 * Value and Name properties of the returned objects into a sparse array, which toName then uses to
 * turn a value into its name.
 */
package org.dalvivel.jsonrpc;

import java.util.HashMap;
import java.util.List;

import org.dalvivel.jsonrpc.platform.IntSparseArray;
import org.dalvivel.jsonrpc.platform.Platform;

public final class NamedValueMeta {

    private static final String METHOD = "/sbin/NamedValue/GetDefinition";

    private NamedValueMeta() {
    }

    private static final HashMap<String, IntSparseArray<String>> sCache = new HashMap<>(8);

    /**
     * The server call runs outside the lock, so two threads that miss on the same type may both
     * fetch it; the later put wins.
     */
    public static IntSparseArray<String> get(String idType) {
        IntSparseArray<String> result;
        synchronized (sCache) {
            result = sCache.get(idType);
            if (result != null) {
                return result;
            }
        }

        result = doGet(idType);

        synchronized (sCache) {
            sCache.put(idType, result);
        }

        return result;
    }

    private static IntSparseArray<String> doGet(String idType) {
        // Example: id type "/Sales/Order/Status" gives method
        // "/Sales/sbin/NamedValue/GetDefinition", which is called with the id type as its one
        // argument.
        String methodPath = RpcFacade.toFullErtPathByPrefixedErt(idType, METHOD);
        @SuppressWarnings("unchecked") List<RpcObject> pairs
                = (List<RpcObject>) RpcFacade.rpcCall(methodPath, idType);
        return toNamedValueMap(pairs);
    }

    private static IntSparseArray<String> toNamedValueMap(List<RpcObject> pairs) {
        IntSparseArray<String> result = Platform.newSparseArray(pairs.size());

        for (RpcObject pair : pairs) {
            Integer key = pair.getInt("Value");
            String value = pair.getString("Name");

            result.put(key, value);
        }

        return result;
    }

    static void reset() {
        sCache.clear();
    }

    /**
     * Puts a ready definition straight into the cache, so later get calls for that type skip the
     * server.
     */
    static void register(String idType, IntSparseArray<String> names) {
        sCache.put(idType, names);
    }

    /**
     * A null value gives an empty string. A value absent from the definition gives its decimal
     * text, e.g. 7 gives "7".
     */
    public static String toName(Short val, String namedValueType) {
        String result;

        if (val == null) {
            result = "";
        } else {
            String idType = RpcTypes.getNamedValueTidType(namedValueType);
            IntSparseArray<String> names = get(idType);
            result = names.get(val);
            if (result == null) {
                result = val.toString();
            }
        }

        return result;
    }

    public static final class Pair {

        public final int Value;
        public final String Name;

        Pair(int value, String name) {
            this.Value = value;
            this.Name = name;
        }
    }
}
