/*
 * Resolves a method path to its return type and argument type names, caching each result in a
 * process-wide map. Two meta methods are recognised by their path suffix and answered locally. Any
 * other method is resolved by calling its subsystem's GetMethodSignature method on the server.
 * JsonRpcClient uses the return type to convert call results.
 */
package org.dalvivel.jsonrpc;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the method signature of rpc method.
 */
public final class MethodSignature {
    private final String mReturnType;
    private final List<String> mArgumentTypes;
    private static final String GET_METHODSIGNATURE_METHOD = "/sbin/GetMethodSignature";
    private static final String GET_OBJECTMETA = "/sbin/ObjectMeta/Get";
    private static final String METHOD_SIGNATURE = "/sbin/MethodSignature";
    private static final String RPCOBJECT_META = "/sbin/RpcObjectMeta";
    
    public MethodSignature(String returnType, List<String> argumentTypes) {
        mReturnType = returnType;
        // The argument list is wrapped read-only rather than copied.
        mArgumentTypes = Collections.unmodifiableList(argumentTypes);
    }
    
    /**
     * @return Returns the returnType.
     */
    public String getReturnType() {
        return mReturnType;
    }

    /**
     * @return Returns the argumentTypes.
     */
    public List<String> getArgumentTypes() {
        return mArgumentTypes;
    }
    
    private static final Map<String, MethodSignature> sCache
        = new HashMap<String, MethodSignature>();
    
    public static MethodSignature get(String  method) {
        MethodSignature result;
        // The lock is not held during doGet, so two threads missing the same method may both
        // resolve it, and the last put wins.
        synchronized (sCache) {
            result = sCache.get(method);
        }
        if (result == null) {
            result = doGet(method);
            synchronized (sCache) {
                sCache.put(method, result);
            }
        }
        return result;
    }

    private static MethodSignature doGet(String method) {
        // getFromServer calls a path ending in GetMethodSignature, which this branch answers
        // locally, so resolving that path never goes back to the server.
        MethodSignature result = asWellknown(method);
        if (result == null) {
            result = getFromServer(method);
        }
        return result;
    }

    private static MethodSignature getFromServer(String method) {
        // For example "/Sale/Sale/Rpcs/MobileOrderRpc/CheckIsOrNotShowSecond" is resolved by
        // calling "/Sale/sbin/GetMethodSignature" with that path as its argument.
        String methodPath = ErtPath.prefixWithSubSystem(
                ErtPath.getSubSystemFromPath(method)
                , GET_METHODSIGNATURE_METHOD);
        RpcObject obj = (RpcObject) RpcFacade.rpcCall(methodPath, method);
        // Expects the reply object to carry ReturnType and Arguments fields.
        return new MethodSignature(obj.getString("ReturnType")
                , obj.getList("Arguments"));
    }

    private static MethodSignature asWellknown(String method) {
        MethodSignature result = asGetMethodSignature(method);
        if (result == null) {
            result = asObjectMetaGet(method);
        }
        return result;
    }
    
    private static MethodSignature asObjectMetaGet(String method) {
        MethodSignature signature;
        // Any path ending in /sbin/ObjectMeta/Get takes one string and returns its subsystem's
        // RpcObjectMeta type; "/Sale/sbin/ObjectMeta/Get" gives "/Sale/sbin/RpcObjectMeta".
        if (method.endsWith(GET_OBJECTMETA)) {
            String returnType = ErtPath.prefixWithSubSystem(
                    ErtPath.getSubSystemFromPath(method)
                    , RPCOBJECT_META);
            signature = new MethodSignature(returnType
                    , Arrays.asList(new String[] {"str"}));
        } else {
            signature = null;
        }
        return signature;
    }

    private static MethodSignature asGetMethodSignature(String method) {
        MethodSignature signature;
        // "/Sale/sbin/GetMethodSignature" gives the return type "/Sale/sbin/MethodSignature" with
        // one string argument.
        if (method.endsWith(GET_METHODSIGNATURE_METHOD)) {
            String subSystem = ErtPath.getSubSystemFromPath(method);
            signature = new MethodSignature(ErtPath.prefixWithSubSystem(subSystem, METHOD_SIGNATURE)
                    , Arrays.asList(new String[] {"str"}));
        } else {
            signature = null;
        }
        return signature;
    }

    static void register(String method, MethodSignature methodSignature) {
        // Replaces any cached entry, so a signature can be supplied without any lookup.
        sCache.put(method, methodSignature);
    }
    
    static void reset() {
        // Empties the cache, so every method is resolved again on its next use.
        sCache.clear();
    }
}
