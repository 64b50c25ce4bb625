/*
 * Describes one object type: its name and the metadata of each property by name. get caches one
 * instance per object path and, on a miss, fetches it from the ObjectMeta Get method in that
 * path's subsystem, outside the lock, so two threads missing at once may both fetch. registerMeta
 * preloads an entry, and reset clears the cache along with RpcTypeParser's state.
 */
package org.dalvivel.jsonrpc;

import java.util.HashMap;
import java.util.Map;

import org.dalvivel.jsonrpc.platform.RpcTypeParser;

public final class RpcObjectMeta {

    public RpcObjectMeta(String name, Map<String, RpcPropertyMeta> props) {
        this.mName = name;
        this.mProps = props;
    }

    private final String mName;
    private final Map<String, RpcPropertyMeta> mProps;

    public String getName() {
        return mName;
    }

    public Map<String, RpcPropertyMeta> getProps() {
        return mProps;
    }

    private static final Map<String, RpcObjectMeta> sCache = new HashMap<>(16);

    public static RpcObjectMeta get(String objPath) {
        RpcObjectMeta result;
        synchronized (sCache) {
            result = sCache.get(objPath);
            if (result != null) {
                return result;
            }
        }

        result = getFromServer(objPath);
        synchronized (sCache) {
            sCache.put(objPath, result);
        }

        return result;
    }

    private static RpcObjectMeta getFromServer(String objPath) {
        final String getMethod = "/sbin/ObjectMeta/Get";
        String method = RpcFacade.toFullErtPathByPrefixedErt(objPath, getMethod);
        RpcObjectMeta meta = RpcFacade.rpcCall(method, objPath);
        return meta;
    }

    /**
     * Throws JsonRpcException naming the path if it was already present; by then the new meta has
     * already replaced the old one.
     */
    static void registerMeta(String objPath, RpcObjectMeta meta) {
        synchronized (sCache) {
            if (sCache.put(objPath, meta) != null) {
                throw new JsonRpcException(objPath);
            }
        }
    }

    static void reset() {
        synchronized (sCache) {
            sCache.clear();
        }
        RpcTypeParser.reset();
    }
}
