/*
 * Contract an embedding platform implements and passes to Platform.init; Platform and Log forward
 * every call here, including synchronous and callback-based HTTP posts.
 */
package org.dalvivel.jsonrpc.platform;

public interface PlatformService {

    LogService logService();

    Preferences getPreferences();

    <E> IntSparseArray<E> newSparseArray(int initialCount);

    DelayService newDelayService();

    JsonService newJsonService();

    String httpPost(String uri, String userAgent, String data);

    void asyncHttpPost(HttpRequestCallback callback, String uri, String userAgent, String data);

    byte[] decodeBase64(String s);

    String encodeBase64(byte[] b);
}
