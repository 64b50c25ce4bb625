/*
 * Receives the outcome of an asynchronous POST: either the response body or the failure.
 */
package org.dalvivel.jsonrpc.platform;

public interface HttpRequestCallback {
    void onResponseReceived(String response);

    void onError(Throwable error);
}
