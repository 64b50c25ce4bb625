/*
 * One JSON-RPC call as it is written to the server: its id, method path and parameters.
 */
package org.dalvivel.jsonrpc;

public final class Request {

    public final int id;
    public final String method;
    public final Object[] params;

    public Request(int id, String method, Object[] params) {
        this.id = id;
        this.method = method;
        this.params = params;
    }
}
