/*
 * Receives the outcome of an asynchronous rpc call, either a typed result or the error that ended
 * it.
 */
package org.dalvivel.jsonrpc;

public interface JsonRpcCallback<T> {
    public abstract void onError(Throwable error);
    public abstract void onResult(T result);
}
