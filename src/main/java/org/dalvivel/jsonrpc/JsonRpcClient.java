/*
 * Runs one JSON-RPC method call, synchronously or asynchronously, leaving transport to subclasses.
 * Both paths build a Request with a fresh id, serialize and log it. The reply is then parsed and
 * its id compared with the request's, a server error becomes a JsonRpcException, and the result is
 * converted to the return type from MethodSignature. call does this inline through doRequest;
 * asyncCall stores the callback and request, and the transport later calls onResponseReceived or
 * onError.
 */
package org.dalvivel.jsonrpc;

import org.dalvivel.jsonrpc.platform.Json;
import org.dalvivel.jsonrpc.platform.Log;

public abstract class JsonRpcClient<T> {
   /**
    * tag of android log
    */
   private static final String LOG_TAG = "JsonRpcClient";

    /**
     * rpc method path
     */
    private final String mMethod;
    /**
     * Set by asyncCall; onResponseReceived and onError both use it, so they can only follow that
     * call.
     */
    private JsonRpcCallback<T> mCallback;
    private Request mReq;
    /**
     * Global id seed, used by {@link #newRequest(Object[])} to
     * choose request id.
     */
    private static int sIdSeed = 0;

    protected JsonRpcClient(String method) {
        mMethod = method;
    }
    
    /**
     * Blocks until the transport returns; a mismatched id or a server error comes back as a
     * JsonRpcException from processResponse.
     */
    public final T call(Object[] args) {
        // Generate request
        Request req = newRequest(args);
        String json = requestToJson(req);
        
        // Send post request
        Response res = request(json);
        
        return processResponse(req, res);
    }

    /**
     * The id is checked first, so a reply meant for another request is rejected before its error
     * or result is used.
     */
    private T processResponse(Request req, Response res) {
        // Parse and check response
        checkResponseId(req, res);
        checkError(res);
        
        return toMethodResult(res.result);
    }
    
    public final void asyncCall(JsonRpcCallback<T> callback, Object ... args) {
        // Enforced only when assertions are enabled; an instance is meant for a single async call.
        assert callback != null;
        assert mCallback == null : "One JsonRpcClient instance can only"
                + " server one rpc call";
        mCallback = callback;
        
        // Generate request
        mReq = newRequest(args);
        String json = requestToJson(mReq);
        
        // Returns at once; the result arrives later through onResponseReceived or onError.
        startAsyncPost(json);
    }
    
    protected abstract void startAsyncPost(String json);

    /**
     * Called with the response text of an async call.
     */
    public final void onResponseReceived(String back) {
        assert mCallback != null;
        assert mReq != null;
        
        // Parse and check response
        Response res = jsonToResponse(back);
        
        // Parsing happens before this try, so a malformed reply throws to the transport instead of
        // reaching the callback. Any failure in checking or converting, and even one thrown by
        // onResult, is routed to onError.
        try {
            T result = processResponse(mReq, res);
            mCallback.onResult(result);
        } catch (Throwable e) {
            Log.w(LOG_TAG, "", e);
            mCallback.onError(e);
        }
    }

    private T toMethodResult(Object result) {
        // The signature lookup may itself make an rpc call the first time a method is seen;
        // Json.toType then converts the decoded result, and the cast is unchecked.
        MethodSignature signature = MethodSignature.get(mMethod);
        return (T)Json.toType(signature.getReturnType(), result);
    }

    /**
     * Called when an async call fails with a network error.
     */
    public final void onError(Throwable error) {
        // Reads mReq.id, so this needs a request stored by asyncCall.
        Log.w(LOG_TAG, "Network error when process req: "
                + Integer.toString(mReq.id), error);
        mCallback.onError(error);
    }

    private static void checkResponseId(Request req, Response res) {
        int reqId = req.id;
        int resId = res.id;
        // For example request id 7 with reply id 8 throws here.
        if (reqId != resId) {
            throw new JsonRpcException("response id " + resId
                    + " does not match to request id " + reqId);
        }
    }

    private static void checkError(Response res) {
        ErrorObj err = res.error;
        // A non-null error object becomes an exception carrying the server's code, message and
        // detail trace.
        if (err != null) {
            throw new JsonRpcException(err.code, err.message, err.detail);
        }
    }

    private Response request(String json) {
        String jsonBack = doRequest(json);
       
        // Parse and check response
        return jsonToResponse(jsonBack);
    }
    
    abstract protected String doRequest(String json);

    private Response jsonToResponse(String jsonBack) {
        logResponse(jsonBack);
        return Json.toResponse(jsonBack);
    }

    private String requestToJson(Request req) {
        String json = Json.toJson(req);
        logRequest(json);
        return json;
    }
    
    /**
     * Set when a request is logged and read when a response is logged, so the reported duration
     * counts from the latest request serialized on this instance.
     */
    private long requestTime; 

    private void logResponse(String jsonBack) {
        long duration = System.currentTimeMillis() - requestTime;
        Log.i(LOG_TAG, "get response using " + Long.toString(duration)
                + " ms, response: " + jsonBack);
    }

    private void logRequest(String reqJson) {
        requestTime = System.currentTimeMillis();
        Log.i(LOG_TAG, "start request: " + reqJson);
    }

    private Request newRequest(Object[] args) {
        // Takes the current seed, then increments it, so ids run 0, 1, 2 and so on across all
        // clients in the process.
        int id = sIdSeed;
        sIdSeed++;
        return new Request(id, mMethod, args);
    }
}
