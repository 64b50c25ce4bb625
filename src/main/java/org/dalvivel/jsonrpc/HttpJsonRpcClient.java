/*
 * Supplies the HTTP transport for JsonRpcClient. Synchronous calls post the JSON through
 * Platform.httpPost and return the reply text. Asynchronous calls hand this object to
 * Platform.asyncHttpPost as the callback that receives the response. Each post carries the request
 * URI and a shared application-name label.
 */
package org.dalvivel.jsonrpc;

import org.dalvivel.jsonrpc.platform.HttpRequestCallback;
import org.dalvivel.jsonrpc.platform.Platform;

/**
 * Used to send post request to server and parse server's response.
 * One instance of this class for one rpc call.
 *
 * @param <T> the rpc return value type.
 *
 */
public final class HttpJsonRpcClient<T> extends JsonRpcClient<T> implements HttpRequestCallback {
    /**
     * Static, so a name set through setClientAppName affects every later post from any client.
     */
    private static String sAppName = "[android] ";
    private final String mRequestUri;
    
    /**
     * Create an instance of HttpJsonRpcClient for the given rpc method. <br>
     * @param requestUri uri of Json rpc web service
     */
    public HttpJsonRpcClient(String requestUri, String method) {
        super(method);
        mRequestUri = requestUri;
    }
    
    @Override
    protected String doRequest(String json) {
        return Platform.httpPost(mRequestUri, sAppName, json);
    }
    
    static void setClientAppName(String appName) {
        // Replaces rather than appends, so the label always has exactly one "[android] " prefix.
        sAppName = "[android] " + appName;
    }
    
    @Override
    protected void startAsyncPost(String data) {
        Platform.asyncHttpPost(this, mRequestUri, sAppName, data);
    }
}
