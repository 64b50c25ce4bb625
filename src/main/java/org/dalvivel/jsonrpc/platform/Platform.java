/*
 * Static facade holding the single PlatformService that supplies logging, preferences, JSON, HTTP,
 * Base64 and other services, with every accessor forwarding to it. init must be called before any
 * other method, otherwise each call throws IllegalStateException.
 */
package org.dalvivel.jsonrpc.platform;

public final class Platform {


    private static PlatformService mService;

    private Platform() {
    }

    public static void init(PlatformService service) {
        // A later init replaces the service for all subsequent calls.
        mService = service;
    }

    private static PlatformService getService() {
        if (mService == null) {
            throw new IllegalStateException("Platform not inited");
        }
        return mService;
    }

    public static LogService logService() {
        return getService().logService();
    }

    public static <E> IntSparseArray<E> newSparseArray(int initialCapacity) {
        return getService().newSparseArray(initialCapacity);
    }

    public static Preferences getPreferences() {
        return getService().getPreferences();
    }

    public static DelayService newDelayService() {
        return getService().newDelayService();
    }

    public static JsonService newJsonService() {
        return getService().newJsonService();
    }

    public static String httpPost(String uri, String userAgent, String data) {
        return getService().httpPost(uri, userAgent, data);
    }

    /**
     * Hands the request to the service together with the callback; how and when the callback runs
     * is decided by the service.
     */
    public static void asyncHttpPost(HttpRequestCallback callback, String uri, String userAgent, String data) {
        getService().asyncHttpPost(callback, uri, userAgent, data);
    }

    public static byte[] decodeBase64(String s) {
        return getService().decodeBase64(s);
    }

    public static String encodeBase64(byte[] bytes) {
        return getService().encodeBase64(bytes);
    }
}
