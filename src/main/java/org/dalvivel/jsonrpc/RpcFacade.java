/*
 * Static entry point for JSON-RPC calls over HTTP. init runs once: it sets the client app name,
 * starts a keep-alive task, and loads the debug flag and server URI from preferences, then follows
 * their changes. Each call builds its endpoint from the first segment of the method path and sends
 * through a new HttpJsonRpcClient. A non-empty stored username marks the logged-in state; a
 * failure with code 401 while logged in triggers one silent re-login with the stored credentials
 * and one retry.
 */
package org.dalvivel.jsonrpc;

import org.dalvivel.jsonrpc.platform.DelayService;
import org.dalvivel.jsonrpc.platform.Log;
import org.dalvivel.jsonrpc.platform.OnPreferenceChangeListener;
import org.dalvivel.jsonrpc.platform.Platform;
import org.dalvivel.jsonrpc.platform.Preferences;

public final class RpcFacade {

    /**
     * Preference key whose value replaces the server base URI; PreferenceMonitor applies changes
     * to it at once.
     */
    public static final String SERVER_URI_PREFKEY = "ServerUri";
    private static final String DEBUG_PREFKEY = "Debug";
    private static final String TAG = "RpcFacade";

    private RpcFacade() {
    }

    private static final PreferenceMonitor PREFERENCE_MONITOR = new PreferenceMonitor();
    private static final String LOGIN_METHOD = "/MainSystem/MainSystem/Auth/Login";
    private static final String REST_URI = "http://203.0.113.10:81/B2/";

    private static boolean sInited;
    private static KeepSession sKeepSession;
    /**
     * Current base URI. It starts at the default and is overwritten from preferences by init and
     * by each change of the preference.
     */
    private static String sRestUri = REST_URI;
    /**
     * An empty string means logged out; isLogedIn and autoLogin test only its length.
     */
    private static String sUsername = "";
    /**
     * While true, RpcObject checks declared property types on each access. The preference default
     * is also true.
     */
    public static boolean sDebug = true;
    /**
     * Kept so that autoLogin can repeat the login after the server rejects the session.
     */
    private static String sPasswd;

    /**
     * A second call throws. Creating KeepSession schedules the first heartbeat 60 seconds later.
     */
    public static void init(String appName) {
        if (sInited) {
            Log.v(TAG, "invalid reinit RpcFacade");
            String message = "RpcFacade is inited, can not init again";
            throw new JsonRpcException(message);
        }

        sInited = true;

        Log.v(TAG, "init RpcFacade, appname: " + appName);

        sKeepSession = new KeepSession();
        HttpJsonRpcClient.setClientAppName(appName);

        initPreference();
    }

    public static boolean isInited() {
        return sInited;
    }

    private static final class PreferenceMonitor implements OnPreferenceChangeListener {

        /**
         * Only the debug and server URI keys are acted on; any other key is only logged.
         */
        public void onPreferenceChanged(Preferences preferences, String key) {
            Log.d(TAG, "preference changed, key: " + key);
            if (key.equals(DEBUG_PREFKEY)) {
                restoreDebugFromPref(preferences);
            } else if (key.equals(SERVER_URI_PREFKEY)) {
                restoreServerUriFromPref(preferences);
            }
        }
    }

    /**
     * Values are read before the listener is registered, so the current settings apply even if no
     * change ever fires.
     */
    private static void initPreference() {
        Log.d(TAG, "restore settings from preference, monitor preference change");
        Preferences prefs = Platform.getPreferences();
        restoreDebugFromPref(prefs);
        restoreServerUriFromPref(prefs);

        prefs.registerOnPreferenceChangeListener(PREFERENCE_MONITOR);
    }

    /**
     * Retries at most once. A second failure, or a failure from autoLogin itself, reaches the
     * caller. A code 401 while logged out is rethrown unchanged.
     */
    public static <T> T rpcCall(String method, Object... args) {
        T result;

        try {
            result = doRpcCall(method, args);
        } catch (JsonRpcException e) {
            if (e.getCode() == 401 && isLogedIn()) {
                autoLogin();
                result = doRpcCall(method, args);
            } else {
                throw e;
            }
        }

        return result;
    }

    /**
     * When logged in, the callback is wrapped so that a code 401 causes a blocking autoLogin
     * inside onError and one retry. The retry uses the caller's own callback, so a second 401 goes
     * straight to the caller. When logged out, the call is sent with no retry wrapper.
     */
    public static <T> void asyncRpcCall(final JsonRpcCallback<T> callback, final String method, final Object... args) {
        if (isLogedIn()) {
            assert callback != null;

            JsonRpcClient<T> client = new HttpJsonRpcClient<>(getRestUri(method), method);
            client.asyncCall(new JsonRpcCallback<T>() {

                public void onResult(T result) {
                    callback.onResult(result);
                }

                public void onError(Throwable e) {
                    if (isLogedIn() && e instanceof JsonRpcException) {
                        if (((JsonRpcException) e).getCode() == 401) {
                            try {
                                autoLogin();
                                doAsyncCall(callback, method, args);
                            } catch (Throwable e1) {
                                Log.w(TAG, "auto login failed", e1);
                                callback.onError(e1);
                            }
                            return;
                        }
                    }
                    callback.onError(e);
                }
            }, args);
        } else {
            doAsyncCall(callback, method, args);
        }
    }

    private static <T> void doAsyncCall(JsonRpcCallback<T> callback, String method, Object... args) {
        JsonRpcClient<T> client = new HttpJsonRpcClient<>(getRestUri(method), method);
        client.asyncCall(callback, args);
    }

    public static String getUsername() {
        return sUsername;
    }

    /**
     * The credentials are stored only after callLogin returns without throwing, so a failed login
     * leaves the previous user and password in place.
     */
    public static void login(String user, String passwd) {
        Log.i(TAG, "Start login: " + user);

        callLogin(user, passwd);
        sUsername = user;
        sPasswd = passwd;
    }

    /**
     * The username is cleared before the Logout call, so the facade counts as logged out even if
     * that call fails; any exception is ignored.
     */
    public static void logout() {
        try {
            if (RpcFacade.isLogedIn()) {
                Log.i(TAG, "logout user: " + sUsername);
                sUsername = "";
                doRpcCall("/MainSystem/MainSystem/Auth/Logout");
            }
        } catch (Exception e) {

        }
    }


    private static void autoLogin() {
        if (sUsername.length() > 0) {
            callLogin(sUsername, sPasswd);
        }
    }

    private static <T> T doRpcCall(String method, Object... args) {
        JsonRpcClient<T> client = new HttpJsonRpcClient<>(getRestUri(method), method);
        return client.call(args);
    }

    private static void callLogin(String user, String passwd) {
        doRpcCall(LOGIN_METHOD, user, passwd);
    }

    /**
     * Example: with base "srv", method "/Sales/Order/Get" gives "srv/O/Sales/Rest.aspx", while
     * "/MainSystem/Auth/Login" gives "srv/Rest.aspx".
     */
    private static String getRestUri(String method) {
        StringBuilder sb = new StringBuilder();

        appendServerUri(sb);
        String subSystem = getSystem(method);
        if (!isMainSystem(subSystem)) {
            appendSubSystem(sb, subSystem);
        }
        sb.append("Rest.aspx");

        return sb.toString();
    }

    private static boolean isMainSystem(String subSystem) {
        return subSystem.equals("MainSystem");
    }

    private static void appendSubSystem(StringBuilder sb, String subSystem) {
        sb.append("O/");
        sb.append(subSystem);
        sb.append('/');
    }

    private static void appendServerUri(StringBuilder sb) {
        String serverUri = getServerUri();
        sb.append(serverUri);
        // The server URI must not be empty: charAt(length - 1) throws on an empty string.
        if (serverUri.charAt(serverUri.length() - 1) != '/') {
            sb.append('/');
        }
    }

    private static String getServerUri() {
        return sRestUri;
    }

    /**
     * Returns the text between the leading slash and the next one, e.g. "/Sales/Order/Get" gives
     * "Sales". A path with no second slash makes indexOf return -1, and substring then throws.
     */
    static String getSystem(String method) {
        int endIdx = method.indexOf('/', 1);
        return method.substring(1, endIdx);
    }

    /**
     * Example: ("/Sales/Order", "/sbin/ObjectMeta/Get") gives "/Sales/sbin/ObjectMeta/Get".
     */
    public static String toFullErtPathByPrefixedErt(String objPath, String subMethodPath) {
        String subSystem = getSystem(objPath);
        return '/' + subSystem + subMethodPath;
    }

    public static boolean isLogedIn() {
        return sUsername.length() > 0;
    }

    private static void restoreServerUriFromPref(Preferences pref) {
        sRestUri = pref.getString(SERVER_URI_PREFKEY, REST_URI);
        Log.d(TAG, "get serverUri from preference: " + sRestUri);
    }

    private static void restoreDebugFromPref(Preferences pref) {
        sDebug = pref.getBoolean(DEBUG_PREFKEY, true);
        Log.d(TAG, "get debug mode from preference: " + sDebug);
    }

    /**
     * Reschedules itself every 60 seconds through a DelayService and pings the server only while
     * logged in. The ping goes through rpcCall, so a 401 there also triggers auto-login. Failures
     * are logged and the loop keeps running.
     */
    private static class KeepSession implements Runnable {

        public KeepSession() {
            // sDelay is static, so this check refuses a second instance rather than starting a
            // second loop.
            if (sDelay != null) {
                throw new RuntimeException("More than one instance?");
            }

            sDelay = Platform.newDelayService();

            startAgain();
        }

        public void run() {
            if (RpcFacade.isLogedIn()) {
                Log.i(TAG, "connecting to server to maintain session");
                try {
                    heartBeat();
                } catch (Exception e) {
                    Log.w(TAG, e.toString());
                }
            } else {
                Log.i(TAG, "no need to connect server, not logged in");
            }

            startAgain();
        }

        private static void heartBeat() {
            RpcFacade.rpcCall("/MainSystem/MainSystem/Auth/Ping");
        }

        private static DelayService sDelay;

        private void startAgain() {
            sDelay.delay(this, 60 * 1000);
        }
    }

}
