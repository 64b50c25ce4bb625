/*
 * Thrown by RpcObject when a property name is not declared in its metadata; every constructor
 * passes its arguments through to JsonRpcException.
 */
package org.dalvivel.jsonrpc;

public final class NoSuchRpcPropertyException extends JsonRpcException {

    NoSuchRpcPropertyException() {
    }

    NoSuchRpcPropertyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    NoSuchRpcPropertyException(String detailMessage) {
        super(detailMessage);
    }

    NoSuchRpcPropertyException(Throwable throwable) {
        super(throwable);
    }
}
