/*
 * Sends a string body as an HTTP POST through one process-wide Apache HttpClient and returns the
 * response body as a string. The static block sets HTTP/1.1 and a 45-second socket read timeout
 * once, and attaches a shared cookie store, so cookies set by earlier responses go out on later
 * requests. Its connections come from a thread-safe pool, so calls from several threads may
 * overlap. post builds the request, executes it and reads the entity, in that order. Every
 * encoding or I/O failure is rethrown as JsonRpcException.
 */
package org.dalvivel.jsonrpc.platform;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.dalvivel.jsonrpc.JsonRpcException;

public final class HttpClientHelper {
    
    /**
     * Every call shares this store, so session cookies last across requests for the life of the
     * class.
     */
    private final static CookieStore sCookieStore = new BasicCookieStore();
    
    private static final DefaultHttpClient sHttpClient;
    static{
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The timeout is in milliseconds: a response that stalls for 45 seconds raises an
        // IOException, which getResponse turns into JsonRpcException.
        HttpConnectionParams.setSoTimeout(params, 45000);
        sHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(), params);
        sHttpClient.setCookieStore(sCookieStore);
    }
    
    private HttpClientHelper(){
    }
    
    /**
     * 向服务端发送http请求, 返回响应后的数据
     * 
     * @param uri
     * @param userAgent
     * @param data
     * @return String
     */
    public static String post(String uri, String userAgent, String data) {
        HttpPost request = new HttpPost(uri);

        request.setEntity(newStringEntity(data));

        request.setHeader("User-Agent", userAgent);

        HttpResponse response = getResponse(request);

        return getResponseString(response);
    }
    
    /**
     * 获取响应接受到的数据
     * 
     * @param response
     * @return String
     */
    private static String getResponseString(final HttpResponse response) {
        HttpEntity back = response.getEntity();
        try {
            // EntityUtils takes the charset from the response Content-Type and falls back to
            // ISO-8859-1 when none is given.
            return EntityUtils.toString(back);
        } catch (IOException e) {
            throw new JsonRpcException(e);
        }
    }
    
    /**
     * 构造就绪的StringEntity
     * 
     * @param json
     * @return StringEntity
     */
    private static StringEntity newStringEntity(String json) {
        try {
            // Java requires every platform to support UTF-8, so this catch exists only to satisfy
            // the checked exception.
            return new StringEntity(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new JsonRpcException(e);
        }
    }

    /**
     * 返回响应
     * 
     * @param request
     * @return HttpResponse
     */
    private static HttpResponse getResponse(HttpPost request) {
        try {
            return sHttpClient.execute(request);
        } catch (ClientProtocolException e) {
            throw new JsonRpcException(e);
        } catch (IOException e) {
            throw new JsonRpcException(e);
        }
    }
}
