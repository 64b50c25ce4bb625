/*
 * Holds one reply's request id, result value and error object in final public fields.
 */
package org.dalvivel.jsonrpc;

public final class Response {

    public final int id;
    public final Object result;
    public final ErrorObj error;

    public Response(int id, Object result, ErrorObj error) {
        this.id = id;
        this.result = result;
        this.error = error;
    }

}
