/*
 * The error member of a JSON-RPC response: the server's code, message and optional detail trace.
 */
package org.dalvivel.jsonrpc;

public final class ErrorObj {

    public final int code;
    public final String message;
    public final String detail;

    public ErrorObj(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
}
