/*
 * JsonRpcException subtype for invalid property values; its constructors only forward to the
 * parent's, so its error code stays zero.
 */
package org.dalvivel.jsonrpc;

public final class InvalidPropertyValueException extends JsonRpcException {
    public InvalidPropertyValueException() {
    }
    public InvalidPropertyValueException(String detailMessage) {
        super(detailMessage);
    }
    public InvalidPropertyValueException(Throwable throwable) {
        super(throwable);
    }
    public InvalidPropertyValueException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
