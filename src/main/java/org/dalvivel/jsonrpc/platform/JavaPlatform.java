/*
 * Supplies the plain-Java platform services: logging, sparse arrays, the org.json-backed JSON
 * service, blocking HTTP POST through HttpClientHelper, and Base64 through the imported codec.
 * Preferences, delayed tasks and asynchronous POST throw UnsupportedOperationException, so code
 * running on this platform must use only the synchronous paths.
 */
package org.dalvivel.jsonrpc.platform;

import com.owtelse.codec.Base64;

import java.io.UnsupportedEncodingException;

import org.dalvivel.jsonrpc.UncheckedThrow;

public final class JavaPlatform implements PlatformService {

    @Override
    public LogService logService() {
        // Each call creates a new log service instance.
        return new JavaLogService();
    }

    @Override
    public <E> IntSparseArray<E> newSparseArray(int initialCapacity) {
        return new JavaIntSparseArray<E>(initialCapacity);
    }

    @Override
    public Preferences getPreferences() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DelayService newDelayService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonService newJsonService() {
        return new JsonOrgJsonService();
    }

    @Override
    public String httpPost(String uri, String userAgent, String data) {
        return HttpClientHelper.post(uri, userAgent, data);
    }

    @Override
    public void asyncHttpPost(HttpRequestCallback callback, String uri,
            String userAgent, String data) {
        // Callers needing a POST here must use the blocking httpPost instead.
        throw new UnsupportedOperationException();

    }

    @Override
    public byte[] decodeBase64(String s) {
        try {
            return Base64.decode(s);
        } catch (UnsupportedEncodingException e) {
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    @Override
    public String encodeBase64(byte[] bytes) {
        try {
            return Base64.encode(bytes);
        } catch (UnsupportedEncodingException e) {
            throw UncheckedThrow.throwUnchecked(e);
        }
    }
}
