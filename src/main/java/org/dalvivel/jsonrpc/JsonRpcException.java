/*
 * Runtime exception for rpc failures, optionally carrying the server's numeric error code and a
 * detail trace. Constructors without a code leave it at 0, which is outside the range is5xxError
 * tests.
 */
package org.dalvivel.jsonrpc;

public class JsonRpcException extends RuntimeException {

    private static final long serialVersionUID = -3409287525569584913L;
    
    /**
     * Error code from the json rpc server response.
     */
    private int mCode = 0;
    /**
     * Server-side trace; null unless the three-argument code constructor received one.
     */
    private String mTrace;  

    public JsonRpcException() {
    }
    public JsonRpcException(int code, String message, String trace) {
        super(message);
        mCode = code;
        mTrace = trace;
    }
    
    public JsonRpcException(String detailMessage) {
        super(detailMessage);
    }
    
    /**
     * @param detailMessage  message for this Throwable.
     * @param throwable cause of this Throwable.
     */
    public JsonRpcException(String detailMessage, Throwable throwable) {
        super (detailMessage, throwable);
    }
    
    public JsonRpcException(Throwable throwable) {
        super(throwable);
    }
    
    public JsonRpcException(int code, String message) {
        this(code, message, null);
    }
    
    public int getCode() {
        return mCode;
    }
    
    public boolean is5xxError() {
        // True for codes 500 through 599, for example 503; false for the default 0.
        return mCode >= 500 && mCode < 600;
    }
    /**
     * @return call trace info from server,
     * only set when a remote call returns exception info.
     */
    public String getDetailMessage() {
        return mTrace;
    }
}
